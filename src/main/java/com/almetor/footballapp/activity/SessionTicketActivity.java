/*
 * Hosts the ticket screen. It sets up a header whose back icon closes the page and whose
 * right-hand text button, hidden at first, opens the ticket rules in BrowserActivity. It also
 * places a TicketFragment in the container. Code holding this activity can reveal the button
 * through setRightTextVisibility.
 */
package com.almetor.footballapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.almetor.footballapp.R;
import com.almetor.footballapp.utils.AppUrls;
import com.almetor.footballapp.utils.AppUtils;
import com.almetor.footballapp.fragment.TicketFragment;
import com.almetor.footballapp.widget.ToolBarView;

public class SessionTicketActivity extends BaseActivity {
  private ToolBarView toolbar;
  private int horizontalPadding;
  private int verticalPadding;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_session_ticket);
    initViews();
  }

  private void initViews() {
    // Paddings are converted from dp so the rules button keeps its size across screen densities: 3
    // dp top and bottom, 8 dp left and right.
    verticalPadding = AppUtils.dpToPx(this, 3.0F);
    horizontalPadding = AppUtils.dpToPx(this, 8.0F);
    toolbar = (ToolBarView) findViewById(R.id.session_ticket_header);
    toolbar.setCenterTitleTxt(getString(R.string.ticket_title));

    // The right text is fully styled while still GONE, so showing it later needs only a visibility
    // change.
    toolbar.setRightIvVisibility(View.GONE);
    toolbar.setRightTxtVisibility(View.GONE);
    toolbar.setRightTxtColor(getResources().getColor(R.color.white));
    toolbar.setRightTxtResource(R.drawable.common_header_right_btn_selector);
    toolbar.setRightTxt(getString(R.string.main_header_rules));
    toolbar.getRightTxt()
        .setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    toolbar.setClickListener(new ToolBarView.ToolBarListener() {
      @Override
      public void onLeftClick() {
        close();
      }

      @Override
      public void onRightIconClick() {

      }

      @Override
      public void onRightTextClick() {
        BrowserActivity.start(SessionTicketActivity.this, "规则说明", AppUrls.ticketRulesUrl);
      }
    });

    // replace, rather than add, swaps out any fragment already in the container, so each onCreate
    // leaves one TicketFragment there.
    getSupportFragmentManager().beginTransaction().replace(R.id.session_ticket_container, new TicketFragment())
        .commit();
  }

  public static void start(Context context) {
    Intent starter = new Intent(context, SessionTicketActivity.class);
    // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
    if (context instanceof Activity) {
      context.startActivity(starter);
    } else {
      starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(starter);
    }
  }

  private void close() {
    finish();
  }

  /**
   * Works only after onCreate, because toolbar is assigned in initViews.
   */
  public void setRightTextVisibility(int visibility){
    toolbar.setRightTxtVisibility(visibility);
  }
}
