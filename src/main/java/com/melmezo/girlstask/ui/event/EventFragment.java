/*
 * Shows the current event task and opens its brief as a PDF or a video. refreshTask picks the
 * label text from Prefs: a no-task message when the stored event id is below 1, otherwise the
 * stored description. The two buttons read the PDF and video addresses from Prefs and pass them to
 * the viewer activities.
 */
package com.melmezo.girlstask.ui.event;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melmezo.girlstask.Prefs;
import com.melmezo.girlstask.R;
import com.melmezo.girlstask.ui.MainActivity;
import com.melmezo.girlstask.ui.PDFViewerActivity;
import com.melmezo.girlstask.ui.VideoPlayActivity;

import in.srain.cube.mints.base.TitleBaseFragment;

public class EventFragment extends TitleBaseFragment implements View.OnClickListener{

    private Button btnVideoLink;
    private Button btnPDFLink;
    private TextView lblTask;
    private MainActivity mParent;

    @Override

    protected View  createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; initView wires the buttons and fills the label before the
        // view is returned.
        View view = inflater.inflate(R.layout.fragment_main_event, null);
        initView(view);
        return view;
    }

    /**
     * Init view
     */

    private void initView(View view) {

        btnVideoLink = (Button) view.findViewById(R.id.btnVideoLink);
        btnPDFLink = (Button) view.findViewById(R.id.btnPDFLink);
        lblTask = (TextView) view.findViewById(R.id.lblTask);

        btnVideoLink.setOnClickListener(this);
        btnPDFLink.setOnClickListener(this);
        refreshTask();
    }

    /**
     * Can be called again to re-read Prefs; it does nothing while the fragment has no activity.
     */
    public void refreshTask(){
        if(getActivity() != null){
            // Seeds eventId with 0 when it is absent, which the check below treats as no task.
            if (!Prefs.contains(getActivity(), R.string.eventId)){
                Prefs.setIntProperty(getActivity(), R.string.eventId, 0);
            }
            int eventId = Prefs.getIntProperty(getActivity(), R.string.eventId);
            if(eventId < 1){
                lblTask.setText(getText(R.string.msg_no_task));
            }else{
                lblTask.setText(Prefs.getStringProperty(getActivity(), R.string.description));
            }
        }
    }
    @Override
    public void onClick(View view) {
        // Set before the buttons are told apart, so a tap on either brief marks it as opened.
        Prefs.setBooleanProperty(getActivity(), R.string.briefOpened, true);
        if(view.getId() == R.id.btnPDFLink){
            Intent intent = new Intent(getActivity(), PDFViewerActivity.class);
            // The viewers take the address under different extra keys: "link" for the PDF here,
            // "url" for the video below.
            intent.putExtra("link", Prefs.getStringProperty(getActivity(), R.string.pdfUrl));
            startActivity(intent);
        }else if(view.getId() == R.id.btnVideoLink){
            Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
            intent.putExtra("url", Prefs.getStringProperty(getActivity(), R.string.videoUrl));
            startActivity(intent);
        }
    }
}
