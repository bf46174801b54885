/*
 * Base fragment that keeps the Context it was attached to and can dim or restore the whole host
 * activity window.
 */
package com.melnodex.picturebooks.ui.base;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

public class BaseFragment extends Fragment {

    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * 设置activity透明度
     */
    protected void setWindowAlpha(float alpha) {
        // Needs the fragment to be attached, since getActivity() is null otherwise; 1 is fully
        // opaque.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = alpha;
        getActivity().getWindow().setAttributes(lp);
    }
}
