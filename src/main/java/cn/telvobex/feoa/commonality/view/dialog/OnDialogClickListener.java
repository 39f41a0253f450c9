package cn.telvobex.feoa.commonality.view.dialog;

import cn.telvobex.feoa.commonality.view.ChoiceDialog;

/**
 * A button of an AlertDialogBuilder dialog was tapped.
 */
public interface OnDialogClickListener extends ChoiceDialog.OnDialogClickListener {
}
