package cn.telvobex.android.protocol.model;

/**
 * One node a form can be sent to after an exit is chosen. A node may name a fixed handler
 * (figureID/figureName, figureType "1" for a person, otherwise a position). value carries the
 * chosen handlers when the form is sent, e.g. "X12,Y5" (person 12, department 5).
 */
public class FormNodeItem {

    /**
     * Kind of node, by its numeric code on the wire. Logic nodes only steer the flow and are not
     * shown; union and "or" nodes join branches; a multi node takes several handlers; an end node
     * finishes the flow.
     */
    public enum FromNodeType {
        FromNodeTypeNormal(0), FromNodeTypeLogic(1), FromNodeTypeMultiNode(2), FromNodeTypeEnd(3), FromNodeTypeUnion(4), FromNodeTypeOrion(5);

        private int value;

        private FromNodeType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Null for an unknown code.
         */
        public static FromNodeType find(int value) {
            for (FromNodeType t : values()) {
                if (t.value == value)
                    return t;
            }
            return null;
        }
    }

    private String id;
    private String GUID;
    private String name;
    private String type;
    private String value;
    private String figureID;
    private String figureName;
    private String figureType;
    /**
     * The node preselected when the exit's nodes are shown.
     */
    private boolean defaultNode;
    /**
     * For position nodes: the form goes to the position rather than to picked persons.
     */
    private boolean sendPost;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGUID() {
        return GUID;
    }

    public void setGUID(String GUID) {
        this.GUID = GUID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Null when the type was never set or is not a known code.
     */
    public FromNodeType getType() {
        FromNodeType nodeType = null;
        try {
            nodeType = FromNodeType.find(Integer.parseInt(type));
        } catch (Exception ignored) {
        }
        return nodeType;
    }

    public void setType(FromNodeType type) {
        this.type = type == null ? null : "" + type.getValue();
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getFigureID() {
        return figureID;
    }

    public void setFigureID(String figureID) {
        this.figureID = figureID;
    }

    public String getFigureName() {
        return figureName;
    }

    public void setFigureName(String figureName) {
        this.figureName = figureName;
    }

    public String getFigureType() {
        return figureType;
    }

    public void setFigureType(String figureType) {
        this.figureType = figureType;
    }

    public boolean isDefaultNode() {
        return defaultNode;
    }

    public void setDefaultNode(boolean defaultNode) {
        this.defaultNode = defaultNode;
    }

    public boolean isSendPost() {
        return sendPost;
    }

    public void setSendPost(boolean sendPost) {
        this.sendPost = sendPost;
    }
}
