package oaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Common words (常用语). The lists live in the data file's "referenceItems" under the reference
 * type ("1" the common words), as {key, value}; CollaborationPart lists them
 * (ReferenceItemsRequest). Namespace:
 * <ul>
 * <li>ReferenceMaintainRequest: requestType "0" adds the value under a new key, "1" deletes the
 * entry whose key is the id, "2" changes that entry's value.</li>
 * </ul>
 */
class CommonWordsPart implements Part {

    @Override
    public JsonObject answer(String namespace, JsonObject query, Exchange exchange) {
        if (!"ReferenceMaintainRequest".equals(namespace)) {
            return null;
        }
        JsonArray items = items(exchange.data(), Exchange.string(query, "referenceType"));
        String id = Exchange.string(query, "id");
        String value = Exchange.string(query, "value");
        String type = Exchange.string(query, "requestType");
        if ("0".equals(type)) {
            if (value.trim().isEmpty()) {
                return Exchange.error("1", "常用语不能为空");
            }
            int key = 0;
            for (JsonElement item : items) {
                key = Math.max(key, Exchange.number(Exchange.string(item.getAsJsonObject(), "key"), 0));
            }
            JsonObject item = new JsonObject();
            item.addProperty("key", String.valueOf(key + 1));
            item.addProperty("value", value);
            items.add(item);
            return Exchange.ok();
        }
        for (int i = 0; i < items.size(); i++) {
            JsonObject item = items.get(i).getAsJsonObject();
            if (!id.equals(Exchange.string(item, "key"))) {
                continue;
            }
            if ("1".equals(type)) {
                items.remove(i);
                return Exchange.ok();
            }
            if ("2".equals(type)) {
                if (value.trim().isEmpty()) {
                    return Exchange.error("1", "常用语不能为空");
                }
                item.addProperty("value", value);
                return Exchange.ok();
            }
            return Exchange.error("1", "不支持的操作: " + type);
        }
        return Exchange.error("1", "常用语不存在");
    }

    /** The list of one reference type, created empty when missing; changed in place. */
    static JsonArray items(JsonObject data, String referenceType) {
        if (!data.has("referenceItems")) {
            data.add("referenceItems", new JsonObject());
        }
        JsonObject all = data.getAsJsonObject("referenceItems");
        if (!all.has(referenceType)) {
            all.add(referenceType, new JsonArray());
        }
        return all.getAsJsonArray(referenceType);
    }
}
