/*
 * Shows five tappable rows, each of which brings up one shared CallServiceDialog titled with a
 * number; the dialog's right-hand button opens the phone dialer on that row's number. onCreate
 * inflates the layout, then findview binds the views and builds the dialog, and only then does
 * setListener attach the row handlers. findview must run first, or the listeners would be set on
 * null fields. onResume and onPause report page start, page end and the session to MobclickAgent
 * under the page name "reinsurance".
 */
package com.ralnelor.cheche.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.util.Constants;
import com.ralnelor.cheche.android.view.CallServiceDialog;
import com.umeng.analytics.MobclickAgent;

public class ReinsuranceActivity extends Activity {
    private RelativeLayout rlayoutpingan;
    private RelativeLayout rlayouttaipinyang;
    private RelativeLayout rlayoutyangguang;
    private RelativeLayout rlayoutrenbao;
    private RelativeLayout rlayoutcheche;

    /**
     * One dialog instance is shared by all five rows; each tap overwrites its title and
     * right-button callback, so the dialer opens the number of the row tapped last.
     */
    private CallServiceDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reinsurance);

        findview();

        setListener();
    }

    private void findview() {
        View titleLayout = findViewById(R.id.include_reinsurance_title);
        TextView tvTitle = (TextView) titleLayout.findViewById(R.id.tv_titlecommon);
        tvTitle.setText("车险理赔");
        //设置返回按钮点击事件
        ImageView imgBack = (ImageView) titleLayout.findViewById(R.id.img_titlecommon_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReinsuranceActivity.this.finish();
            }
        });

        // Built here, before setListener runs, because every row handler calls methods on this
        // field.
        dialog = new CallServiceDialog(ReinsuranceActivity.this);

        rlayoutpingan = (RelativeLayout) findViewById(R.id.rlayout_reinsurance_pingan);
        rlayouttaipinyang = (RelativeLayout) findViewById(R.id.rlayout_reinsurance_taipingyang);
        rlayoutrenbao = (RelativeLayout) findViewById(R.id.rlayout_reinsurance_renbao);
        rlayoutyangguang = (RelativeLayout) findViewById(R.id.rlayout_reinsurance_yangguang);
        rlayoutcheche = (RelativeLayout) findViewById(R.id.rlayout_reinsurance_cheche);
    }

    private void setListener() {
        rlayoutpingan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title and the right-button callback are set after show on every tap,
                // replacing whatever the previously tapped row left on the shared dialog.
                dialog.show();
                dialog.setTitle("95511");
                dialog.setOnDialogClickRight(new CallServiceDialog.OnDialogClickRight() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // ACTION_DIAL only puts the number into the dialer and the user still
                        // places the call, so this needs no call permission.
                        intent.setAction(Intent.ACTION_DIAL);
                        Uri data = Uri.parse("tel:95511");
                        intent.setData(data);
                        startActivity(intent);
                    }
                });

            }
        });
        rlayouttaipinyang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
                dialog.setTitle("95500");
                dialog.setOnDialogClickRight(new CallServiceDialog.OnDialogClickRight() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_DIAL);
                        Uri data = Uri.parse("tel:95500");
                        intent.setData(data);
                        startActivity(intent);
                    }
                });

            }
        });
        rlayoutyangguang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
                dialog.setTitle("95510");
                dialog.setOnDialogClickRight(new CallServiceDialog.OnDialogClickRight() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_DIAL);
                        Uri data = Uri.parse("tel:95510");
                        intent.setData(data);
                        startActivity(intent);
                    }
                });

            }
        });
        rlayoutrenbao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
                dialog.setTitle("95518");
                dialog.setOnDialogClickRight(new CallServiceDialog.OnDialogClickRight() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_DIAL);
                        Uri data = Uri.parse("tel:95518");
                        intent.setData(data);
                        startActivity(intent);
                    }
                });
            }
        });

        rlayoutcheche.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
                dialog.setTitle("4000-000-000");
                dialog.setOnDialogClickRight(new CallServiceDialog.OnDialogClickRight() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_DIAL);
                        // Unlike the other rows, the dialed number is read from
                        // Constants.ServicePhoneNum instead of being written into the tel: URI.
                        Uri data = Uri.parse("tel:" + Constants.ServicePhoneNum);
                        intent.setData(data);
                        startActivity(intent);
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking opens before the session resume call, and onPause closes them in the
        // reverse order.
        MobclickAgent.onPageStart("reinsurance");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("reinsurance");
        MobclickAgent.onPause(this);
        // The "reinsurance" event is logged on every pause, so leaving the screen and having it
        // covered by the dialer both count.
        MobclickAgent.onEvent(getApplicationContext(), "reinsurance");
    }
}
