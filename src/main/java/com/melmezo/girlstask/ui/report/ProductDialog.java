/*
 * Dialog that shows every EventProduct stored in Realm in a vertical list. It opens its own Realm
 * in onCreateDialog and closes it in onDestroyView, so the live results the adapter holds stay
 * readable for the dialog's whole life. A tap in ProductAdapter comes back through
 * productSelectedCallback, which closes the dialog and passes the id and name to whoever set
 * PassProductCallback.
 */
package com.melmezo.girlstask.ui.report;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.melmezo.girlstask.R;
import com.melmezo.girlstask.model.realm.EventProduct;

import io.realm.Realm;

/**
 * Lists the stored EventProducts. The picked one is reported through PassProductCallback.
 */
public class ProductDialog extends DialogFragment {
    private ProductAdapter adapter;
    private RecyclerView rvProducts;
    private Realm realm;

    private PassProductCallback passProductCallback;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // No parent is passed, since the view becomes the AlertDialog's content rather than part
        // of the activity's layout.
        View view = inflater.inflate(R.layout.layout_dialog, null);

        rvProducts = (RecyclerView) view.findViewById(R.id.dialog_rv);
        adapter = new ProductAdapter(getActivity(), productSelectedCallback);

        rvProducts.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvProducts.setItemAnimator(new DefaultItemAnimator());
        rvProducts.setAdapter(adapter);

        // This Realm instance belongs to the dialog and must stay open while the adapter reads its
        // results.
        realm = Realm.getDefaultInstance();
        adapter.swapData(realm.where(EventProduct.class).findAll());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        return builder.create();
    }

    public void setProductCallback(PassProductCallback passProductCallback) {
        this.passProductCallback = passProductCallback;
    }

    private ProductAdapter.ProductSelectedCallback productSelectedCallback = new ProductAdapter.ProductSelectedCallback() {
        @Override
        public void onProductSelected(int id, String productName) {
            // The dialog is dismissed before the listener runs, so it closes even when no callback
            // was set.
            dismiss();
            if (passProductCallback != null) {
                passProductCallback.onProductPass(id, productName);
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // The size is set in onStart because the dialog's window exists only once the dialog has
        // been created.
        if (getDialog() != null) {
            int dialogWidth = getResources().getDimensionPixelSize(R.dimen.fragment_dialog_width);
            int dialogHeight = getResources().getDimensionPixelSize(R.dimen.fragment_dialog_height);

            getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
            // A transparent window background leaves only the layout's own background visible.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        realm.close();
    }

    public interface PassProductCallback {
        void onProductPass(int id, String name);
    }
}
