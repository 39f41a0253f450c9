/*
 * An activity that only runs the base onCreate and sets no layout.
 */
package cn.telvobex.feoa.addressbook.activity;

import android.app.Activity;
import android.os.Bundle;

public class EmptyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
