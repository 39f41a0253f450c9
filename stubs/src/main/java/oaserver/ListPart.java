package oaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * ListRequest: one page of a list of the signed-in user. The data file keeps each user's lists
 * under "lists" / userID / requestType as rows of cells (strings in the column order that the
 * app's parser of that list type reads). A search key keeps the rows with a cell containing it.
 * Other parts move rows between lists (rows(), as requests change state).
 */
public class ListPart implements Part {

    @Override
    public JsonObject answer(String namespace, JsonObject query, Exchange exchange) {
        if (!"ListRequest".equals(namespace)) {
            return null;
        }
        JsonArray rows = rows(exchange, Exchange.string(query, "requestType"));
        String key = Exchange.string(query, "searchKey");
        JsonArray matching = new JsonArray();
        for (JsonElement row : rows) {
            if (key.isEmpty() || contains(row.getAsJsonArray(), key)) {
                matching.add(row);
            }
        }
        return table(query, matching);
    }

    /** One page of the rows as a ListRequest answer: a table of {value} cells and the total. */
    static JsonObject table(JsonObject query, JsonArray matching) {
        int page = Exchange.number(Exchange.string(query, "page"), 1);
        int perPage = Exchange.number(Exchange.string(query, "perPageNums"), 10);
        JsonArray pageRows = new JsonArray();
        for (int i = (page - 1) * perPage; i >= 0 && i < matching.size() && i < page * perPage; i++) {
            JsonArray cells = new JsonArray();
            for (JsonElement cell : matching.get(i).getAsJsonArray()) {
                JsonObject item = new JsonObject();
                item.add("value", cell);
                cells.add(item);
            }
            pageRows.add(cells);
        }
        JsonObject table = new JsonObject();
        table.add("tableRows", pageRows);
        JsonObject reply = Exchange.ok();
        reply.addProperty("totalNums", String.valueOf(matching.size()));
        reply.add("table", table);
        return reply;
    }

    /** The rows of one list of the signed-in user, created empty when missing; changed in place. */
    public static JsonArray rows(Exchange exchange, String requestType) {
        return rows(exchange.data(), exchange.userId(), requestType);
    }

    /** The rows of one list of a user, created empty when missing; changed in place. */
    public static JsonArray rows(JsonObject data, String userId, String requestType) {
        if (!data.has("lists")) {
            data.add("lists", new JsonObject());
        }
        JsonObject lists = data.getAsJsonObject("lists");
        if (!lists.has(userId)) {
            lists.add(userId, new JsonObject());
        }
        JsonObject mine = lists.getAsJsonObject(userId);
        if (!mine.has(requestType)) {
            mine.add(requestType, new JsonArray());
        }
        return mine.getAsJsonArray(requestType);
    }

    /** Removes and returns the row whose first cell (the item's id) is the id, or null. */
    public static JsonArray take(JsonArray rows, String id) {
        for (int i = 0; i < rows.size(); i++) {
            JsonArray row = rows.get(i).getAsJsonArray();
            if (row.size() > 0 && id.equals(row.get(0).getAsString())) {
                rows.remove(i);
                return row;
            }
        }
        return null;
    }

    private static boolean contains(JsonArray row, String key) {
        for (JsonElement cell : row) {
            if (!cell.isJsonNull() && cell.getAsString().contains(key)) {
                return true;
            }
        }
        return false;
    }
}
