/*
 * A single shared HashMap, created lazily on first getInstance call, for passing arbitrary values
 * between objects by key.
 */
package cn.telvobex.feoa.collaboration.utility;

import java.util.HashMap;

public class DataStack extends HashMap<Object, Object> {

    private static DataStack singleton;

    private DataStack() {
    }

    public static DataStack getInstance() {
        if (singleton == null) {
            singleton = new DataStack();
        }
        return singleton;
    }
}
