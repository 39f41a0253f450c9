/*
 * Hosts the address-book list fragment in this activity's container. The fragment is added only on
 * a fresh start. After a recreation the fragment manager restores the existing one, so no second
 * copy is stacked.
 */
package cn.telvobex.feoa.addressbook.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.addressbook.fragment.AddressBookListFragment;

/**
 * 类描述：地址簿列表页面
 */

public class AddressBookListActivity extends FEActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addressbook_list_layout);

        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragmentLayout, new AddressBookListFragment());
            // commitAllowingStateLoss lets the add go through even if state has already been
            // saved, at the risk of losing it on restore.
            transaction.commitAllowingStateLoss();
        }
    }


}
