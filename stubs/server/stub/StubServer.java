package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the servers the app talks to, which can't be reached here: the 有道 and 百度
 * translation services, the phonetics dictionary (dict-co.iciba.com), server.example (update info
 * and the offline dictionary) and chat.example (chat). It serves them all on 127.0.0.1 as an HTTP
 * proxy, telling them apart by host, and computes each answer from the request and words.txt.
 */
public class StubServer {
    static final int DATABASE_VERSION = 1;
    static final String API = "http://server.example/API/small.fanyi/";
    /** word -> {meanings separated by ';', phonetics...} */
    static final Map<String, String[]> WORDS = new LinkedHashMap<>();
    static final List<String> COMMENTS = new ArrayList<>();
    static byte[] database;

    /** Starts the server once and points the JVM's HTTP connections at it. */
    public static synchronized void start() throws Exception {
        if (System.getProperty("http.proxyPort") != null)
            return;
        for (String line : Files.readAllLines(new File("stubs/server/words.txt").toPath())) {
            if (!line.startsWith("#")) {
                String[] cols = line.split("\t");
                WORDS.put(cols[0], Arrays.copyOfRange(cols, 1, cols.length));
            }
        }
        database = buildDatabase();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", StubServer::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /** dictionary(word, meaning) of every word, its version in user_version. */
    static byte[] buildDatabase() throws Exception {
        File file = File.createTempFile("dictionary", ".db");
        file.delete();
        try (Connection c = new org.sqlite.JDBC().connect("jdbc:sqlite:" + file, new Properties());
             Statement st = c.createStatement()) {
            st.execute("CREATE TABLE dictionary(word TEXT, meaning TEXT)");
            st.execute("PRAGMA user_version = " + DATABASE_VERSION);
            PreparedStatement insert = c.prepareStatement("INSERT INTO dictionary VALUES(?, ?)");
            for (Map.Entry<String, String[]> e : WORDS.entrySet()) {
                insert.setString(1, e.getKey());
                insert.setString(2, e.getValue()[0].replace(';', '\n'));
                insert.executeUpdate();
            }
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        file.delete();
        return bytes;
    }

    static void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String url = "http://" + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI().getPath();
        Object answer;
        try {
            answer = answer(url, q);
        } catch (Exception e) {
            answer = null;
        }
        byte[] body = answer instanceof byte[] ? (byte[]) answer
                : String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static Object answer(String url, Map<String, String> q) throws Exception {
        switch (url) {
        case "http://fanyi.youdao.com/openapi.do":
            return youdao(q.get("q"));
        case "http://openapi.baidu.com/public/2.0/bmt/translate":
            return baidu(q.get("q"));
        case "http://dict-co.iciba.com/api/dictionary.php":
            return dictionary(q.get("w"));
        case API + "update.html":
            return new JSONObject().put("databaseVersion", DATABASE_VERSION)
                    .put("fileSize", String.format("%.1fKB", database.length / 1024.0))
                    .put("updateLog", "收录 " + WORDS.size() + " 个词").put("downloadUrl", API + "dictionary.db");
        case API + "dictionary.db":
            return database;
        case "http://chat.example/comments.html":
            synchronized (COMMENTS) {
                return new JSONArray(COMMENTS);
            }
        case "http://chat.example/publish.php":
            synchronized (COMMENTS) {
                COMMENTS.add(q.get("userName") + "：" + q.get("msg"));
            }
            return "发送成功";
        default:
            return null;
        }
    }

    static JSONObject youdao(String query) throws Exception {
        JSONObject answer = new JSONObject().put("query", query);
        if (query.length() > 200)
            return answer.put("errorCode", 20).put("translation", new JSONArray());
        // The real 有道 service translates the text as a whole; here translate only looks up each
        // English word in words.txt and keeps unknown words as they are.
        answer.put("errorCode", 0).put("translation", new JSONArray().put(translate(query)));
        String[] entry = WORDS.get(query.trim().toLowerCase());
        if (entry != null)
            answer.put("basic", new JSONObject().put("explains", new JSONArray(entry[0].split(";"))));
        return answer;
    }

    static JSONObject baidu(String query) throws Exception {
        boolean chinese = isChinese(query);
        JSONArray results = new JSONArray();
        for (String line : query.split("\n"))
            results.put(new JSONObject().put("src", line).put("dst", translate(line)));
        return new JSONObject().put("from", chinese ? "zh" : "en").put("to", chinese ? "en" : "zh")
                .put("trans_result", results);
    }

    static JSONObject dictionary(String word) throws Exception {
        String[] entry = WORDS.get(word.trim().toLowerCase());
        JSONObject symbols = new JSONObject();
        // A word not in words.txt gets an empty symbols object here, while the real dictionary
        // gives phonetics for any word it knows.
        if (entry != null && entry.length == 3) {
            String mp3 = "http://dict-co.iciba.com/mp3/" + URLEncoder.encode(word.trim().toLowerCase(), "UTF-8");
            symbols.put("ph_en", entry[1]).put("ph_am", entry[2])
                    .put("ph_en_mp3", mp3 + "_en.mp3").put("ph_am_mp3", mp3 + "_am.mp3");
        } else if (entry != null) {
            symbols.put("word_symbol", entry[1]);
        }
        return new JSONObject().put("word_name", word).put("symbols", new JSONArray().put(symbols));
    }

    static boolean isChinese(String text) {
        return text.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN);
    }

    /** Word by word: English words become Chinese, runs of Chinese become English words. */
    static String translate(String text) {
        StringBuilder out = new StringBuilder();
        if (isChinese(text)) {
            for (int i = 0; i < text.length();) {
                int end = text.length();
                while (end > i + 1 && !WORDS.containsKey(text.substring(i, end)))
                    end--;
                String[] entry = WORDS.get(text.substring(i, end));
                out.append(entry == null ? text.substring(i, end) : " " + entry[0].split(";")[0] + " ");
                i = end;
            }
            return out.toString().trim().replaceAll(" +", " ");
        }
        for (String word : text.split("(?<=[A-Za-z])(?![A-Za-z])|(?<![A-Za-z])(?=[A-Za-z])")) {
            String[] entry = WORDS.get(word.toLowerCase());
            out.append(entry != null ? entry[0].split(";")[0] : word.isBlank() ? "" : word);
        }
        return out.toString();
    }
}
