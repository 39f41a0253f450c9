package oaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Forms (表单). A form is a matter of type "1" in the data file's "collaborations" (see
 * CollaborationPart, which shows its details), with "template" naming its entry in
 * "formTemplates" and "passedNodes" the nodes it went through (where a return can send it). A
 * template is {name, fields: [{name, label}], exits: [{key, value}], nodes: {exit key: [node]}};
 * a node is a FormNodeItem (id, name, type, figureID, figureName, figureType, defaultNode,
 * sendPost) plus "candidates": {"1": persons, "3": positions} as {key, value, description}, a
 * position with the "users" who hold it. "formTypes" maps a form list id ("" the top level) to
 * its FormTypeItems (formType "0" a group whose formListId is its list). Namespaces:
 * <ul>
 * <li>FromTypeListRequest: one page of a level, or with a search key the forms of every level
 * whose name contains it;</li>
 * <li>FormExportRequest: the exits of the form's template;</li>
 * <li>FormNodeRequest: the nodes of an exit (answered as send-do, requestType "0", also when a new
 * form asks as New), or for a return (requestType "1") the nodes the form passed;</li>
 * <li>FormSubnodeRequest: the persons (type 1) or positions (type 3) of a node;</li>
 * <li>FormSendDoRequest: send-do (0), return (1) and add-sign (3) take the form off the user's
 * to-do lists into done (and trace when asked) with the opinion; new (5) puts a saved form in the
 * sender's sent list. Either way the handlers named by the nodes' values ("X" person id, "Y"
 * position key, comma-joined) get it in their to-do list.</li>
 * </ul>
 * The form pages the app's web views load are served at PAGE_PATH: ?template=T a new form of
 * the template, ?id=ID the handling page of a form; a POST of the page's fields saves them (a new
 * form record for a template) and answers {errorCode, errorMessage, formKeyId}. The pages talk to
 * the app through FEForm.execute (check 0, send 1) and FEClient.postMessage. A form's "content"
 * is its page with &view=content, which the detail screen fetches by POST.
 */
class FormPart implements Part {
    public static final String PAGE_PATH = "/servlet/formPage";
    private static final String[] TODO = {"0", "23", "24", "25"};

    @Override
    public JsonObject answer(String namespace, JsonObject query, Exchange exchange) {
        JsonObject data = exchange.data();
        if ("FromTypeListRequest".equals(namespace)) {
            return formTypes(query, data);
        }
        if (!namespace.startsWith("Form")) {
            return null;
        }
        String formId = "FormSubnodeRequest".equals(namespace) ? Exchange.string(query, "wfInfoID")
                : Exchange.string(query, "id");
        JsonObject form = form(data, formId);
        if (form == null) {
            return "FormExportRequest".equals(namespace) || "FormNodeRequest".equals(namespace)
                    || "FormSubnodeRequest".equals(namespace) || "FormSendDoRequest".equals(namespace)
                    ? Exchange.error("-95", "该表单不存在或已被删除") : null;
        }
        JsonObject template = template(data, form);
        if ("FormExportRequest".equals(namespace)) {
            JsonObject reply = Exchange.ok();
            reply.add("referenceItems", template.has("exits") ? template.get("exits").deepCopy() : new JsonArray());
            return reply;
        }
        if ("FormNodeRequest".equals(namespace)) {
            return nodes(query, form, template);
        }
        if ("FormSubnodeRequest".equals(namespace)) {
            return subnodes(query, form, template);
        }
        if ("FormSendDoRequest".equals(namespace)) {
            return sendDo(query, exchange, form, formId, template);
        }
        return null;
    }

    private static JsonObject formTypes(JsonObject query, JsonObject data) {
        JsonObject levels = data.has("formTypes") ? data.getAsJsonObject("formTypes") : new JsonObject();
        String listId = Exchange.string(query, "formListId");
        String key = Exchange.string(query, "searchKey");
        JsonArray matching = new JsonArray();
        if (!key.isEmpty()) {
            for (Map.Entry<String, JsonElement> level : levels.entrySet()) {
                if (!listId.isEmpty() && !listId.equals(level.getKey())) {
                    continue;
                }
                for (JsonElement item : level.getValue().getAsJsonArray()) {
                    if (Exchange.string(item.getAsJsonObject(), "formName").contains(key)) {
                        matching.add(item.deepCopy());
                    }
                }
            }
        } else if (levels.has(listId)) {
            matching = levels.getAsJsonArray(listId).deepCopy();
        }
        int page = Exchange.number(Exchange.string(query, "page"), 1);
        int perPage = Exchange.number(Exchange.string(query, "perPageNums"), 10);
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * perPage; i >= 0 && i < matching.size() && i < page * perPage; i++) {
            items.add(matching.get(i));
        }
        JsonObject reply = Exchange.ok();
        reply.addProperty("totalNums", String.valueOf(matching.size()));
        reply.add("formTypeItems", items);
        return reply;
    }

    private static JsonObject nodes(JsonObject query, JsonObject form, JsonObject template) {
        JsonObject reply = Exchange.ok();
        JsonArray nodes = new JsonArray();
        if ("1".equals(Exchange.string(query, "requestType"))) {
            if (form.has("passedNodes")) {
                for (JsonElement node : form.getAsJsonArray("passedNodes")) {
                    nodes.add(nodeOut(node.getAsJsonObject()));
                }
            }
            reply.addProperty("requestType", "1");
            reply.addProperty("chukouID", "");
        } else {
            String exit = Exchange.string(query, "chukouID");
            JsonObject all = template.has("nodes") ? template.getAsJsonObject("nodes") : new JsonObject();
            if (!all.has(exit)) {
                return Exchange.error("1", "出口不存在");
            }
            for (JsonElement node : all.getAsJsonArray(exit)) {
                nodes.add(nodeOut(node.getAsJsonObject()));
            }
            reply.addProperty("requestType", "0");
            reply.addProperty("chukouID", exit);
        }
        reply.add("nodes", nodes);
        return reply;
    }

    private static JsonObject subnodes(JsonObject query, JsonObject form, JsonObject template) {
        String id = Exchange.string(query, "id");
        String type = Exchange.string(query, "type");
        JsonObject node = findNode(form, template, id);
        if (node == null) {
            return Exchange.error("1", "节点不存在");
        }
        JsonArray items = new JsonArray();
        JsonObject candidates = node.has("candidates") ? node.getAsJsonObject("candidates") : new JsonObject();
        if (candidates.has(type)) {
            for (JsonElement candidate : candidates.getAsJsonArray(type)) {
                JsonObject item = new JsonObject();
                for (String field : new String[] {"key", "value", "description"}) {
                    item.addProperty(field, Exchange.string(candidate.getAsJsonObject(), field));
                }
                items.add(item);
            }
        }
        JsonObject reply = Exchange.ok();
        reply.addProperty("id", id);
        reply.addProperty("type", type);
        reply.add("items", items);
        return reply;
    }

    private static JsonObject sendDo(JsonObject query, Exchange exchange, JsonObject form, String id, JsonObject template) {
        JsonObject data = exchange.data();
        String type = Exchange.string(query, "requestType");
        boolean trace = query.has("trace") && query.get("trace").getAsBoolean();
        if ("5".equals(type)) {
            if (!exchange.userId().equals(Exchange.string(form, "sendUserID"))) {
                return Exchange.error("1", "只有拟稿人可以发送");
            }
            if (form.has("sent") && form.get("sent").getAsBoolean()) {
                return Exchange.error("1", "该表单已发送");
            }
            form.addProperty("sent", true);
            form.addProperty("sendTime", now());
            JsonArray sent = ListPart.rows(exchange, "4");
            ListPart.take(sent, id);
            sent.add(CollaborationPart.row(form, id, "4"));
        } else {
            boolean todo = false;
            for (String list : TODO) {
                todo |= ListPart.take(ListPart.rows(exchange, list), id) != null;
            }
            if (!todo) {
                return Exchange.error("1", "该表单已处理");
            }
            JsonObject opinion = new JsonObject();
            opinion.addProperty("id", "r" + Long.toString(System.nanoTime(), 36));
            opinion.addProperty("sendUser", Exchange.string(exchange.user().getAsJsonObject("reply"), "userName"));
            opinion.addProperty("sendTime", now());
            opinion.addProperty("content", Exchange.string(query, "suggestion"));
            opinion.addProperty("attachmentGUID", Exchange.string(query, "attachmentGUID"));
            opinion.addProperty("attitude", "1".equals(type) ? "回退" : "3".equals(type) ? "加签" : "办理");
            opinion.add("subReplies", new JsonArray());
            if (!form.has("replies")) {
                form.add("replies", new JsonArray());
            }
            form.getAsJsonArray("replies").add(opinion);
            JsonArray done = ListPart.rows(exchange, "1");
            ListPart.take(done, id);
            done.add(CollaborationPart.row(form, id, "1"));
        }
        if (query.has("wpsAttachments") && query.get("wpsAttachments").isJsonArray()) {
            form.add("wpsAttachments", query.get("wpsAttachments").deepCopy());
        }
        if (query.has("requiredData") && !Exchange.string(query, "requiredData").isEmpty()) {
            form.addProperty("requiredData", Exchange.string(query, "requiredData"));
        }
        JsonArray traced = ListPart.rows(exchange, "2");
        ListPart.take(traced, id);
        if (trace) {
            traced.add(CollaborationPart.row(form, id, "2"));
        }
        if (query.has("nodes") && query.get("nodes").isJsonArray()) {
            for (JsonElement node : query.getAsJsonArray("nodes")) {
                for (String handler : Exchange.string(node.getAsJsonObject(), "value").split(",")) {
                    for (String user : handlers(form, template, handler.trim())) {
                        JsonArray rows = ListPart.rows(data, user, "0");
                        ListPart.take(rows, id);
                        rows.add(CollaborationPart.row(form, id, "0"));
                    }
                }
            }
        }
        return Exchange.ok();
    }

    /** The user ids a node value names: "X" a person, "Y" a position's holders. */
    private static java.util.List<String> handlers(JsonObject form, JsonObject template, String value) {
        java.util.List<String> users = new java.util.ArrayList<String>();
        if (value.startsWith("X") && value.length() > 1) {
            users.add(value.substring(1));
        } else if (value.startsWith("Y") && value.length() > 1) {
            String key = value.substring(1);
            for (JsonObject node : allNodes(form, template)) {
                JsonObject candidates = node.has("candidates") ? node.getAsJsonObject("candidates") : new JsonObject();
                if (!candidates.has("3")) {
                    continue;
                }
                for (JsonElement position : candidates.getAsJsonArray("3")) {
                    JsonObject p = position.getAsJsonObject();
                    if (key.equals(Exchange.string(p, "key")) && p.has("users")) {
                        for (JsonElement user : p.getAsJsonArray("users")) {
                            if (!users.contains(user.getAsString())) {
                                users.add(user.getAsString());
                            }
                        }
                    }
                }
            }
        }
        return users;
    }

    private static java.util.List<JsonObject> allNodes(JsonObject form, JsonObject template) {
        java.util.List<JsonObject> nodes = new java.util.ArrayList<JsonObject>();
        if (template.has("nodes")) {
            for (Map.Entry<String, JsonElement> exit : template.getAsJsonObject("nodes").entrySet()) {
                for (JsonElement node : exit.getValue().getAsJsonArray()) {
                    nodes.add(node.getAsJsonObject());
                }
            }
        }
        if (form.has("passedNodes")) {
            for (JsonElement node : form.getAsJsonArray("passedNodes")) {
                nodes.add(node.getAsJsonObject());
            }
        }
        return nodes;
    }

    private static JsonObject findNode(JsonObject form, JsonObject template, String id) {
        for (JsonObject node : allNodes(form, template)) {
            if (id.equals(Exchange.string(node, "id"))) {
                return node;
            }
        }
        return null;
    }

    /** A node as the app's FormNodeItem reads it: without its candidates. */
    private static JsonObject nodeOut(JsonObject node) {
        JsonObject out = node.deepCopy();
        out.remove("candidates");
        return out;
    }

    /** The matter of type "1" (a form) with the id, or null. */
    static JsonObject form(JsonObject data, String id) {
        JsonObject all = CollaborationPart.collaborations(data);
        if (!all.has(id)) {
            return null;
        }
        JsonObject item = all.getAsJsonObject(id);
        return "1".equals(Exchange.string(item, "type")) ? item : null;
    }

    private static JsonObject template(JsonObject data, JsonObject form) {
        JsonObject templates = data.has("formTemplates") ? data.getAsJsonObject("formTemplates") : new JsonObject();
        String name = Exchange.string(form, "template");
        return templates.has(name) ? templates.getAsJsonObject(name) : new JsonObject();
    }

    /**
     * The form pages, for a signed-in session: GET ?template=T (a new form) or ?id=ID (the
     * handling page of a form); POST the page's fields to save them.
     */
    static void page(OaServer server, HttpExchange http) throws IOException {
        Map<String, String> params = parse(http.getRequestURI().getRawQuery());
        // ?view=... asks for the page also by POST (the detail screen fetches a form's content so).
        boolean post = "POST".equalsIgnoreCase(http.getRequestMethod()) && !params.containsKey("view");
        if ("POST".equalsIgnoreCase(http.getRequestMethod())) {
            params.putAll(parse(new String(OaServer.readAll(http.getRequestBody()), StandardCharsets.UTF_8)));
        } else {
            http.getRequestBody().close();
        }
        String body;
        int status = 200;
        String type = "text/html; charset=UTF-8";
        synchronized (server) {
            String session = server.sessionId(http);
            JsonObject user = server.user(session);
            JsonObject data = server.data();
            JsonObject templates = data.has("formTemplates") ? data.getAsJsonObject("formTemplates") : new JsonObject();
            String templateName = params.containsKey("template") ? params.get("template") : "";
            JsonObject form = params.containsKey("id") ? form(data, params.get("id")) : null;
            JsonObject template = form != null ? template(data, form)
                    : templates.has(templateName) ? templates.getAsJsonObject(templateName) : null;
            if (user == null || template == null) {
                status = 404;
                body = "";
            } else if (post) {
                type = "application/json; charset=UTF-8";
                body = save(user.getAsJsonObject("reply"), data, template, templateName, form, params).toString();
            } else {
                body = html(template, form, params.containsKey("id") ? "id=" + params.get("id") : "template=" + templateName);
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        http.getResponseHeaders().add("Content-Type", type);
        http.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = http.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Saves the page's fields: on the form, or as a new form record of the template (not yet sent). */
    private static JsonObject save(JsonObject me, JsonObject data, JsonObject template,
                                   String templateName, JsonObject form, Map<String, String> params) {
        JsonObject values = new JsonObject();
        for (JsonElement element : template.has("fields") ? template.getAsJsonArray("fields") : new JsonArray()) {
            JsonObject field = element.getAsJsonObject();
            String value = params.containsKey(Exchange.string(field, "name")) ? params.get(Exchange.string(field, "name")) : "";
            if (value.trim().isEmpty() && form == null) {
                return Exchange.error("1", "请填写" + Exchange.string(field, "label"));
            }
            values.addProperty(Exchange.string(field, "name"), value);
        }
        String id;
        if (form == null) {
            JsonObject all = CollaborationPart.collaborations(data);
            int n = all.size() + 1;
            while (all.has("c" + n)) {
                n++;
            }
            id = "c" + n;
            JsonObject record = new JsonObject();
            record.addProperty("title", Exchange.string(template, "name") + "（" + Exchange.string(me, "userName") + "）");
            record.addProperty("type", "1");
            record.addProperty("template", templateName);
            record.addProperty("sendUser", Exchange.string(me, "userName"));
            record.addProperty("sendUserID", Exchange.string(me, "userID"));
            record.addProperty("sendTime", now());
            record.addProperty("content", PAGE_PATH + "?id=" + id + "&view=content");
            record.addProperty("nodeType", "0");
            record.addProperty("isReturn", true);
            record.addProperty("isAddsign", true);
            record.add("formData", values);
            JsonArray passed = new JsonArray();
            JsonObject start = new JsonObject();
            start.addProperty("id", "start-" + id);
            start.addProperty("name", "拟稿");
            start.addProperty("type", "0");
            start.addProperty("figureID", Exchange.string(me, "userID"));
            start.addProperty("figureName", Exchange.string(me, "userName"));
            start.addProperty("figureType", "1");
            start.addProperty("defaultNode", true);
            passed.add(start);
            record.add("passedNodes", passed);
            record.add("replies", new JsonArray());
            all.add(id, record);
        } else {
            id = params.get("id");
            JsonObject old = form.has("formData") ? form.getAsJsonObject("formData") : new JsonObject();
            for (Map.Entry<String, JsonElement> entry : values.entrySet()) {
                if (!entry.getValue().getAsString().isEmpty()) {
                    old.add(entry.getKey(), entry.getValue());
                }
            }
            form.add("formData", old);
        }
        JsonObject reply = Exchange.ok();
        reply.addProperty("formKeyId", id);
        return reply;
    }

    /** The page: the template's fields (filled in for a form), the bridge script, the title. */
    private static String html(JsonObject template, JsonObject form, String self) {
        JsonObject values = form != null && form.has("formData") ? form.getAsJsonObject("formData") : new JsonObject();
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                .append(Exchange.string(template, "name")).append("</title></head><body><h3>")
                .append(form != null ? Exchange.string(form, "title") : Exchange.string(template, "name"))
                .append("</h3><form>");
        for (JsonElement element : template.has("fields") ? template.getAsJsonArray("fields") : new JsonArray()) {
            JsonObject field = element.getAsJsonObject();
            String name = Exchange.string(field, "name");
            html.append("<p><label>").append(Exchange.string(field, "label")).append("</label><input name=\"")
                    .append(name).append("\" data-label=\"").append(Exchange.string(field, "label"))
                    .append("\" value=\"").append(escape(Exchange.string(values, name))).append("\"")
                    .append(form != null ? " readonly" : " required").append("></p>");
        }
        html.append("</form><script>\n")
                .append("function answer(o){if(window.FEClient){FEClient.postMessage(JSON.stringify(o));}}\n")
                .append("var FEForm={execute:function(p){var f=document.forms[0];\n")
                .append(" if(p.actionType==0){for(var i=0;i<f.elements.length;i++){var e=f.elements[i];")
                .append("if(e.required&&!e.value){alert('请填写'+e.getAttribute('data-label'));")
                .append("answer({actionType:0,result:'1',message:'请填写'+e.getAttribute('data-label')});return;}}")
                .append("answer({actionType:0,result:'0'});}\n")
                .append(" else if(p.actionType==1){var x=new XMLHttpRequest();x.open('POST','")
                .append(PAGE_PATH).append("?").append(self).append("',true);")
                .append("x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');")
                .append("x.onload=function(){var r=JSON.parse(x.responseText);")
                .append("answer({actionType:1,result:r.errorCode,message:r.errorMessage,formKeyId:r.formKeyId});};")
                .append("x.send(new URLSearchParams(new FormData(f)).toString());}}};\n")
                .append("window.onload=function(){answer({actionType:4,canSendTo:false,isForm:true});};\n")
                .append("</script></body></html>");
        return html.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> parse(String text) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (text == null) {
            return params;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
    }
}
