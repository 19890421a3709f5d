/*
 * Shows a static help screen on finding the product model. It sets the layout, a back-style action
 * bar with the settings title, and an instruction text rendered as HTML.
 */
package com.zensalio.kitchenapp.settings.activity;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.telterel.app.BaseManager;
import com.telterel.base.BaseActivity;
import com.zensalio.kitchenapp.base.utils.ActionBarManager;
import com.zensalio.kitchenapp.prod.R;
import com.zensalio.kitchenapp.settings.view.HowToFindYourProductModelView;

public class HowToFindYourProductModelActivity extends BaseActivity implements HowToFindYourProductModelView {

    //region LIFECYCLE OVERRIDES
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_howtofindyourproductmodel);

        initActionBar();
        initGUI();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    //endregion

    //region UI INITIALIZATION

    private void initActionBar() {
        ActionBarManager.initActionBar(this, ActionBarManager.ActionBarCustomStyle.BAR_STYLE_WITH_BACK, getString(R.string.settings_find_model_title));
    }

    private void initGUI()
    {
        //TEXT: settings_find_model_instructions
        String instructions = getResources().getString(R.string.settings_find_model_instructions);
        // Html.fromHtml collapses plain newlines, so each one becomes <br>, and each "-b-" marker
        // becomes the bullet entity. For example, "Open door\n-b- Read label" renders as a line
        // break followed by "• Read label".
        instructions = instructions.replace("\n","<br>");
        instructions = instructions.replace("-b-","&#8226;");

        ((TextView)findViewById(R.id.settings_how_to_find_model_instructions)).setText(Html.fromHtml(instructions));
    }

    //endregion

    @Override
    public BaseManager onCreateManager() {
        // No manager is supplied for this screen.
        return null;
    }

    @Override
    public String getNavigationTag() {
        // The navigation tag is the view interface's class name, not the activity's.
        return HowToFindYourProductModelView.class.getName();
    }

}
