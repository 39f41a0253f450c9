/*
 * Maps a file path to a drawable icon by its extension, with a separate folder icon and an
 * unknown-file fallback. Keys are filled once in the static block, and getIcon scans them against
 * the lowercased path.
 */
package cn.telvobex.feoa.collaboration.utility;

import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.R;

import java.util.HashMap;
import java.util.Map;

public class FileIconResolver {
    /**
     * Keys are lowercase and have no dot; getIcon adds the dot itself when matching.
     */
    private static Map<String, Integer> suffixIcons = new HashMap<String, Integer>();

    static {
        suffixIcons.put("dir", R.drawable.file_menu_fe);

        suffixIcons.put("jpg", R.drawable.attachment_icon_pic_fe);
        suffixIcons.put("png", R.drawable.attachment_icon_pic_fe);

        suffixIcons.put("mp3", R.drawable.attachment_icon_music_fe);
        suffixIcons.put("amr", R.drawable.attachment_icon_music_fe);
        suffixIcons.put("wav", R.drawable.attachment_icon_music_fe);

        suffixIcons.put("txt", R.drawable.attachment_icon_txt_fe);

        suffixIcons.put("doc", R.drawable.attachment_icon_word_fe);
        suffixIcons.put("docx", R.drawable.attachment_icon_word_fe);

        suffixIcons.put("wps", R.drawable.attachment_icon_word_fe);

        suffixIcons.put("xls", R.drawable.attachment_icon_excel_fe);
        suffixIcons.put("xlsx", R.drawable.attachment_icon_excel_fe);

        suffixIcons.put("et", R.drawable.attachment_icon_excel_fe);

        suffixIcons.put("ppt", R.drawable.attachment_icon_ppt_fe);
        suffixIcons.put("pptx", R.drawable.attachment_icon_ppt_fe);

        suffixIcons.put("dps", R.drawable.attachment_icon_ppt_fe);

        suffixIcons.put("pdf", R.drawable.attachment_icon_pdf_fe);

        suffixIcons.put("zip", R.drawable.attachment_icon_rar_fe);
        suffixIcons.put("rar", R.drawable.attachment_icon_rar_fe);
    }

    /**
     * Matches a key only as the file extension of the lowercased path, or as the whole path,
     * so "sheet.pdf" resolves to "pdf".
     */
    public static int getIcon(String path) {
        if (path == null)
            return R.drawable.attachment_icon_unknow_fe;
        // This check comes before the extension scan, so any path containing the folder string
        // gets the folder icon even if it ends in a known extension.
        if (path.contains(FEApplication.getAppContext().getString(R.string.util_folder)))
            path = "dir";

        // No two keys can both match one path, so HashMap iteration order does not change the
        // result. "jpeg", "gif" and "bmp" have no key and fall through to the unknown icon.
        for (String key : suffixIcons.keySet()) {
            if (path.toLowerCase().endsWith("." + key) || path.equalsIgnoreCase(key))
                return suffixIcons.get(key);
        }
        return R.drawable.attachment_icon_unknow_fe;
    }

}
