/*
 * Maps an 有道 errorCode to a fixed message, and any other code to "未知错误" followed by the number;
 * for example 99 gives "未知错误 99".
 */
package small.fanyi;

/** The texts for the error codes that the 有道 service answers with. */
public class ErrorCodeMessages {
    public String error(int errorCode) {
        switch (errorCode) {
            case 20: return "要翻译的文本过长";
            case 30: return "无法进行有效的翻译";
            case 40: return "不支持的语言类型";
            case 50: return "无效的key";
            case 60: return "无词典结果";
            default: return "未知错误 " + errorCode;
        }
    }
}
