/*
 * Joins a dictation JSON result into text by taking, for each "ws" entry, the "w" of its first
 * "cw" candidate: ws [{cw:[{w:"你"}]},{cw:[{w:"好"}]}] gives "你好". A parse error is printed and the
 * text built so far is returned.
 */
package cn.telvobex.feoa.commonality.util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SpeechResultParser {


    /**
     * 解析听写结果的方法
     *
     * @param speechResultJson
     * @return String 拼接后的文字结果
     */
    public static String parseResult(String speechResultJson) {
        StringBuffer text = new StringBuffer();
        try {
            JSONTokener tokenerSpeech = new JSONTokener(speechResultJson);
            JSONObject joResult = new JSONObject(tokenerSpeech);
            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
                JSONObject firstCandidate = candidates.getJSONObject(0);
                text.append(firstCandidate.getString("w"));
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
        return text.toString();
    }
}
