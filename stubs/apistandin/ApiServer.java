/*
 * Stand-in for Guacamaya Consulta's API server, which can't be had here. It answers the app's
 * form-encoded POSTs to BASE_URL + name (login, checkStatus, getGrupos, setAccess, searchArticulo,
 * searchDescripcion) on 127.0.0.1, computing each answer from api-data.json beside it and the
 * request; changes made by setAccess last while it runs. Run it with the port as its argument
 * (0 for any free one) and point the app at it with -Dguacamaya.api.url=http://127.0.0.1:PORT/.
 */
package apistandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.HashMap;
import java.util.Map;

public class ApiServer {

    private final JsonObject data;
    private final HttpServer server;

    public ApiServer(int port) throws IOException {
        try (Reader in = new InputStreamReader(ApiServer.class.getResourceAsStream("api-data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        ApiServer api = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("http://127.0.0.1:" + api.getPort() + "/");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        JsonObject answer;
        synchronized (this) {
            answer = answer(exchange.getRequestURI().getPath().substring(1), params);
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private JsonObject answer(String name, Map<String, String> params) {
        if (name.equals("login")) {
            for (JsonElement element : data.getAsJsonArray("USUARIOS")) {
                JsonObject user = element.getAsJsonObject();
                if (text(user, "USER").equals(params.get("user")) && text(user, "PASSW").equals(params.get("passw"))) {
                    JsonObject id = new JsonObject();
                    id.addProperty("ID", text(user, "ID"));
                    JsonObject answer = new JsonObject();
                    answer.add("USER", id);
                    return answer;
                }
            }
            return error("Usuario o contrase&ntilde;a incorrectos");
        }
        JsonObject user = find("USUARIOS", params.get("user"));
        // the key is the user's id times the day of the year
        if (user != null && !String.valueOf(Integer.parseInt(text(user, "ID")) * LocalDate.now().getDayOfYear()).equals(params.get("key"))) {
            return error("Llave de acceso inv&aacute;lida");
        }
        boolean admin = user != null && "A".equals(text(user, "TIPO"));
        JsonObject answer = new JsonObject();
        switch (name) {
            case "checkStatus":
                answer.addProperty("ACCESO", access(user));
                if (user != null) {
                    user.addProperty("DEVICE_ID", params.get("deviceId"));
                    user.addProperty("DEVICE_NAME", params.get("deviceName"));
                    answer.addProperty("LAST_UPDATE", text(data, "LAST_UPDATE"));
                    answer.addProperty("TIPO", text(user, "TIPO"));
                }
                return answer;
            case "getGrupos":
                if (!admin) {
                    return error("Solo un administrador puede ver los grupos");
                }
                JsonArray grupos = new JsonArray();
                for (JsonElement element : data.getAsJsonArray("GRUPOS")) {
                    JsonObject group = element.getAsJsonObject();
                    int usuarios = 0;
                    for (JsonElement member : data.getAsJsonArray("USUARIOS")) {
                        usuarios += text(group, "ID").equals(text(member.getAsJsonObject(), "GRUPO")) ? 1 : 0;
                    }
                    JsonObject row = new JsonObject();
                    row.addProperty("ID", text(group, "ID"));
                    row.addProperty("NOMBRE", text(group, "NOMBRE"));
                    row.addProperty("USUARIOS", String.valueOf(usuarios));
                    row.addProperty("ACTIVADO", text(group, "ACTIVADO"));
                    grupos.add(row);
                }
                answer.add("GRUPOS", grupos);
                return answer;
            case "setAccess":
                JsonObject group = find("GRUPOS", params.get("groupId"));
                if (!admin || group == null) {
                    return error(admin ? "Grupo desconocido" : "Solo un administrador puede cambiar el acceso");
                }
                group.addProperty("ACTIVADO", params.get("status"));
                answer.addProperty("ACTIVADO", text(group, "ACTIVADO"));
                return answer;
            case "searchArticulo":
            case "searchDescripcion":
                String acceso = access(user);
                answer.addProperty("ACCESO", acceso);
                if ("TRUE".equals(acceso)) {
                    answer.add("RESULTADOS", search(name.equals("searchArticulo"), params));
                }
                return answer;
            default:
                return error("Servicio desconocido: " + name);
        }
    }

    /** "OUT" for an unknown user; "TRUE" when the user's group is on, or on a schedule whose hours hold now. */
    private String access(JsonObject user) {
        if (user == null) {
            return "OUT";
        }
        JsonObject group = find("GRUPOS", text(user, "GRUPO"));
        LocalTime now = LocalTime.now();
        boolean inHours = !now.isBefore(LocalTime.parse(text(group, "DESDE"))) && now.isBefore(LocalTime.parse(text(group, "HASTA")));
        String activado = text(group, "ACTIVADO");
        return "1".equals(activado) || ("2".equals(activado) && inHours) ? "TRUE" : "FALSE";
    }

    private JsonArray search(boolean byCode, Map<String, String> params) {
        JsonArray companies = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("COMPANIAS")) {
            JsonObject company = element.getAsJsonObject();
            if (!"0".equals(params.get("company")) && !text(company, "ID").equals(params.get("company"))) {
                continue;
            }
            JsonArray found = new JsonArray();
            for (JsonElement item : company.getAsJsonArray("ARTICULOS")) {
                if (byCode ? matchesCode(item.getAsJsonObject(), params) : matchesDescription(item.getAsJsonObject(), params)) {
                    found.add(item.deepCopy());
                }
            }
            if (found.size() > 0) {
                JsonObject result = new JsonObject();
                result.addProperty("COMPANY", text(company, "NOMBRE"));
                result.add("RESULTADOS", found);
                companies.add(result);
            }
        }
        return companies;
    }

    private static boolean matchesCode(JsonObject item, Map<String, String> params) {
        String[][] fields = {{"cat", "CATEGORIA"}, {"subCat", "SUBCATEGORIA"}, {"item", "ARTICULO"}};
        for (String[] field : fields) {
            String wanted = params.getOrDefault(field[0], "");
            if (!wanted.isEmpty() && !wanted.equalsIgnoreCase(text(item, field[1]))) {
                return false;
            }
        }
        return true;
    }

    /** Every word of the description, ignoring case; new articles for tipo "1", used ones for tipo "2". */
    private static boolean matchesDescription(JsonObject item, Map<String, String> params) {
        if ("1".equals(params.get("tipo")) != "1".equals(text(item, "NUEVOS"))) {
            return false;
        }
        String description = text(item, "DESCRIPCION").toUpperCase();
        for (String word : params.getOrDefault("descripcion", "").toUpperCase().split("\\s+")) {
            if (!description.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private JsonObject find(String list, String id) {
        for (JsonElement element : data.getAsJsonArray(list)) {
            if (text(element.getAsJsonObject(), "ID").equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static String text(JsonObject object, String field) {
        return object.get(field).getAsString();
    }

    private static JsonObject error(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("ERROR", message);
        return answer;
    }
}
