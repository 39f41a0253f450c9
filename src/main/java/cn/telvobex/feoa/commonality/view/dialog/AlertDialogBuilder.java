package cn.telvobex.feoa.commonality.view.dialog;

import android.content.Context;

import cn.telvobex.feoa.commonality.view.ChoiceDialog;

/**
 * The alert dialog builder of ChoiceDialog, under its own name.
 */
public class AlertDialogBuilder extends ChoiceDialog.AlertDialogBuilder {

    public AlertDialogBuilder(Context context) {
        super(context);
    }
}
