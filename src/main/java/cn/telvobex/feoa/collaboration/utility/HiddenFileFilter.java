package cn.telvobex.feoa.collaboration.utility;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts a file only when File.isHidden reports it as not hidden.
 */
public class HiddenFileFilter implements FileFilter {
    @Override
    public boolean accept(File pathname) {
        boolean asAccept = true;
        if (pathname.isHidden()) {
            asAccept = false;
        }
        return asAccept;
    }
}
