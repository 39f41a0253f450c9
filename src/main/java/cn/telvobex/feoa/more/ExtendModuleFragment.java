/*
 * Shows the children of the menu titled "扩展功能", taken from MenuManager, as a vertical
 * RecyclerView. Tapping an item starts the activity class that item carries. If no such menu
 * exists, the RecyclerView gets neither adapter nor layout manager and stays empty.
 */
package cn.telvobex.feoa.more;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.bean.MenuInfo;
import cn.telvobex.feoa.commonality.util.MenuManager;
import cn.telvobex.feoa.more.adapter.MenuListAdapter;

import java.util.List;

public class ExtendModuleFragment extends Fragment {

    private RecyclerView recyclerView;

    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                                 @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.extend_module, container, false);
        bindViews(view);
        loadMenu();
        return view;
    }

    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.extend_module_listview);
    }

    private void loadMenu() {
        // Looked up by its title string; a null result skips the whole setup.
        MenuInfo menu = MenuManager.getInstance(getActivity()).getMenu("扩展功能");
        if (menu != null) {
            List<MenuInfo> children = menu.getChildren();
            MenuListAdapter adapter = new MenuListAdapter(getActivity(), children);
            // A LinearLayoutManager gives a single vertical column of rows.
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(adapter);
            adapter.setMenuItemListener(new MenuListAdapter.MenuItemListener() {
                @Override public void onItemClick(final MenuInfo info) {
                    if (info != null) {
                        // Items with no intent class do nothing when tapped.
                        Class calss = info.getIntentClass();
                        if (calss != null) {
                            startActivity(new Intent(getActivity(), calss));
                        }
                    }
                }
            });
        }
    }
}
