package oaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * AddressBookRequest: the organisation from the data file's "addressBook" key, a flat list
 * "items" of entries {id, name, type, parentId, tel, phone, email, position, departmentName,
 * imageHref}; type is the app's AddressBookItemType code (1 person, 2 department, 3 position,
 * 4 company) and parentId the id of the enclosing entry ("" at the top). One page of:
 * <ul>
 * <li>searchUserID: that person;</li>
 * <li>searchKey: the entries of the dataSourceType (persons when 0 or missing) whose name,
 * phone, telephone, mail or position contains it;</li>
 * <li>no parentItemID and a dataSourceType other than 0: every entry of that type;</li>
 * <li>otherwise the children of parentItemID (of currentDeptID with isCurrentDept; the top
 * entries when empty).</li>
 * </ul>
 * The offline address book (BOOK_PATH, the file the app's module of type 30 names in its
 * imageHref) is every person of the same entries as one JSON array, {id, name, departmentName,
 * imageHref, position, tel, phone, email, charType}, ordered by charType (the index letter of the
 * name), then name.
 */
public class AddressBookPart implements Part {
    public static final String BOOK_PATH = "/servlet/addressBookDownloadServlet";

    @Override
    public JsonObject answer(String namespace, JsonObject query, Exchange exchange) {
        if (!"AddressBookRequest".equals(namespace)) {
            return null;
        }
        JsonArray all = items(exchange.data());
        String userId = Exchange.string(query, "searchUserID");
        String key = Exchange.string(query, "searchKey");
        String parent = Exchange.string(query, "parentItemID");
        if (query.has("isCurrentDept") && query.get("isCurrentDept").getAsBoolean()
                && !Exchange.string(query, "currentDeptID").isEmpty()) {
            parent = Exchange.string(query, "currentDeptID");
        }
        // The kind of entries a search lists: persons unless dataSourceType names another.
        String kind = Exchange.string(query, "dataSourceType");
        boolean ofKind = !kind.isEmpty() && !"0".equals(kind);
        if (!ofKind) {
            kind = "1";
        }
        JsonArray matching = new JsonArray();
        for (JsonElement element : all) {
            JsonObject item = element.getAsJsonObject();
            boolean person = "1".equals(Exchange.string(item, "type"));
            boolean take;
            if (!userId.isEmpty()) {
                take = person && userId.equals(Exchange.string(item, "id"));
            } else if (!key.isEmpty()) {
                take = kind.equals(Exchange.string(item, "type")) && matches(item, key);
            } else if (ofKind && (parent.isEmpty() || "0".equals(parent))) {
                take = kind.equals(Exchange.string(item, "type"));
            } else if (parent.isEmpty() || "0".equals(parent)) {
                String itemParent = Exchange.string(item, "parentId");
                take = itemParent.isEmpty() || "0".equals(itemParent);
            } else {
                take = parent.equals(Exchange.string(item, "parentId"));
            }
            if (take) {
                matching.add(entry(all, item));
            }
        }
        int page = number(Exchange.string(query, "page"), 1);
        int perPage = number(Exchange.string(query, "perPageNums"), Integer.MAX_VALUE);
        JsonArray items = new JsonArray();
        long first = (long) (page - 1) * perPage;
        for (long i = Math.max(0, first); i < matching.size() && i < first + perPage; i++) {
            items.add(matching.get((int) i));
        }
        JsonObject reply = Exchange.ok();
        reply.add("items", items);
        return reply;
    }

    /** The data file's entries, an empty list when it has none. */
    public static JsonArray items(JsonObject data) {
        JsonObject book = data.has("addressBook") ? data.getAsJsonObject("addressBook") : new JsonObject();
        return book.has("items") ? book.getAsJsonArray("items") : new JsonArray();
    }

    /** The entry with the id, or null. */
    public static JsonObject find(JsonObject data, String id) {
        for (JsonElement element : items(data)) {
            if (id.equals(Exchange.string(element.getAsJsonObject(), "id"))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** An item as the app's AddressBookItem reads it; a person's department comes from its parent. */
    private static JsonObject entry(JsonArray all, JsonObject item) {
        JsonObject out = new JsonObject();
        for (String field : new String[] {"id", "name", "type", "imageHref", "tel", "phone", "email",
                "position", "departmentName"}) {
            if (item.has(field)) {
                out.add(field, item.get(field).deepCopy());
            }
        }
        if (!out.has("departmentName")) {
            for (JsonElement element : all) {
                JsonObject other = element.getAsJsonObject();
                if (Exchange.string(other, "id").equals(Exchange.string(item, "parentId"))) {
                    out.addProperty("departmentName", Exchange.string(other, "name"));
                }
            }
        }
        return out;
    }

    /** Sends the offline address book, with its Content-Length (the app shows the progress). */
    static void book(OaServer server, HttpExchange http) throws IOException {
        List<JsonObject> persons = new ArrayList<JsonObject>();
        synchronized (server) {
            JsonArray all = items(server.data());
            for (JsonElement element : all) {
                JsonObject item = element.getAsJsonObject();
                if ("1".equals(Exchange.string(item, "type"))) {
                    JsonObject person = entry(all, item);
                    person.remove("type");
                    person.addProperty("charType", Exchange.string(item, "charType").toUpperCase());
                    persons.add(person);
                }
            }
        }
        persons.sort(Comparator.comparing((JsonObject p) -> Exchange.string(p, "charType"))
                .thenComparing(p -> Exchange.string(p, "name")));
        JsonArray book = new JsonArray();
        for (JsonObject person : persons) {
            book.add(person);
        }
        byte[] bytes = book.toString().getBytes(StandardCharsets.UTF_8);
        http.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        http.sendResponseHeaders(200, bytes.length);
        OutputStream out = http.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static boolean matches(JsonObject item, String key) {
        for (String field : new String[] {"name", "phone", "tel", "email", "position"}) {
            if (Exchange.string(item, field).contains(key)) {
                return true;
            }
        }
        return false;
    }

    private static int number(String text, int fallback) {
        try {
            int value = Integer.parseInt(text.trim());
            return value > 0 ? value : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
