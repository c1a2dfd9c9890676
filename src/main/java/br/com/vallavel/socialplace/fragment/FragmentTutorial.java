/*
 * Shows one tutorial page whose background comes from a PaginaTutorial. newInstance puts the page
 * into the fragment arguments, onCreate reads it back into a field, and onCreateView inflates the
 * layout and applies the page's image resource as the background.
 */
package br.com.vallavel.socialplace.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.models.PaginaTutorial;

public class FragmentTutorial extends Fragment{

    private LinearLayout bgImageView;
    private PaginaTutorial paginaTutorial;


    /**
     * Create through this factory rather than the constructor, because onCreate only reads the
     * page from the "paginaTutorial" argument.
     */
    public static FragmentTutorial newInstance(PaginaTutorial paginaTutorial) {
        FragmentTutorial fragment = new  FragmentTutorial();
        Bundle bundle = new Bundle();
        bundle.putSerializable("paginaTutorial", paginaTutorial);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Any failure here is printed and leaves paginaTutorial null.
            paginaTutorial = (PaginaTutorial) getArguments().getSerializable("paginaTutorial");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        bgImageView = (LinearLayout) view.findViewById(R.id.iv_tutorial);
        try {
            // With a null page the exception is caught, so the view keeps the background set by
            // the layout.
            bgImageView.setBackgroundResource(paginaTutorial.getImgResource());
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
