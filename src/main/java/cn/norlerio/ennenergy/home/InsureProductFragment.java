/*
 * Fragment with a list of insurance products from InsureProductAdapter; tapping any row opens
 * InsureDetailsActivity. The adapter is built from the host activity. The click sends nothing
 * about the row, so every row opens the same details screen.
 */
package cn.norlerio.ennenergy.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.norlerio.ennenergy.R;
import cn.norlerio.ennenergy.adapter.InsureProductAdapter;

/**
 * Insurance products; a tap opens the product's details.
 */
public class InsureProductFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Not attached here; the fragment manager adds the returned view to the container.
        View view = inflater.inflate(R.layout.fragment_insure_product, container, false);
        ListView listView = (ListView) view.findViewById(R.id.insure_product_list);
        listView.setAdapter(new InsureProductAdapter(getActivity()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The intent carries no extras, whichever position was tapped.
                startActivity(new Intent(getActivity(), InsureDetailsActivity.class));
            }
        });
        return view;
    }
}
