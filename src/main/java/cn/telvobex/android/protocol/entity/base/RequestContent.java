package cn.telvobex.android.protocol.entity.base;

/**
 * Body of one protocol request. Gson writes the fields of the subclass under "query"; the
 * namespace is a method, not a field, and Request copies it into its own field so the server can
 * tell requests apart.
 */
public abstract class RequestContent {

    /**
     * The operation name the server dispatches on, e.g. "LogoutRequest".
     */
    public abstract String getNameSpace();
}
