/*
 * A reusable RelativeLayout inflates the authority_dialog layout into itself and finds the text
 * and the two buttons by resource name. It forwards button taps to one OnClickListener that is set
 * from outside. Callers fill the text with setPolicyContent or setPolicyContentWithHtml. onDestroy
 * drops every reference, after which the setters do nothing and taps reach no listener.
 */
package com.tencent.gcloud.msdk.core.policy;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ZGamePolicyLayout extends RelativeLayout {

    private Activity mContext;
    /**
     * Null until setOnClickListener is called; taps before that are ignored.
     */
    private OnClickListener mListener;
    private RelativeLayout mPolicyLayout;
    private TextView mPolicyContentTV;
    private Button mPolicyRejectBtn;
    private Button mPolicyConfirmBtn;

    // 处理点击操作
    public  interface OnClickListener {

        void onRejectBtnClick();
        void onConfirmBtnClick();

    }

    // 外部设置点击事件监听器
    void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    public ZGamePolicyLayout(Context context) {
        super(context);

        initPolicyLayout(context);
    }

    public ZGamePolicyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPolicyLayout(context);
    }

    private void initPolicyLayout(Context context) {

        // The cast throws ClassCastException unless the view is created with an Activity context.
        this.mContext = (Activity) context;

        // 初始化MSDK隐私弹窗
        int resID = MSDKPolicyResourceUtil.getLayoutId(context, "authority_dialog");
        // Inflating with this as root and attaching returns this view itself, so mPolicyLayout is
        // the layout object and setLayoutVisibility hides the whole view.
        mPolicyLayout = (RelativeLayout) LayoutInflater.from(context).inflate(resID, this);

        // 初始化MSDK隐私政策文本
        resID = MSDKPolicyResourceUtil.getId(context, "info");
        mPolicyContentTV = mPolicyLayout.findViewById(resID);

        // 支持链接点击，文本本身设置不可点击
        mPolicyContentTV.setMovementMethod(LinkMovementMethod.getInstance());
        mPolicyContentTV.setClickable(false);

        // 初始化MSDK隐私政策"拒绝"按钮
        resID = MSDKPolicyResourceUtil.getId(context, "refuseBtn");
        mPolicyRejectBtn = mPolicyLayout.findViewById(resID);
        mPolicyRejectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onRejectBtnClick();
                }
            }
        });

        // 初始化MSDK隐私政策"同意"按钮
        resID = MSDKPolicyResourceUtil.getId(context, "confirmBtn");
        mPolicyConfirmBtn = mPolicyLayout.findViewById(resID);
        mPolicyConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onConfirmBtnClick();
                }
            }
        });
    }

    public void setPolicyContent(CharSequence content) {
        if (mPolicyContentTV != null) {
            mPolicyContentTV.setText(content);
        }
    }

    public void setPolicyContentWithHtml(String content) {
        // N and later parse in compact mode; older releases use the deprecated single-argument
        // fromHtml.
        setPolicyContent(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                Html.fromHtml(content,Html.FROM_HTML_MODE_COMPACT)
                : Html.fromHtml(content));
    }

    public void setLayoutVisibility(int visibility) {
        if(mPolicyLayout != null){
            mPolicyLayout.setVisibility(visibility);
        }
    }

    /**
     * Only clears this object's references; the view tree itself is not removed from its parent.
     */
    public void onDestroy() {
        mContext = null;
        mListener = null;
        mPolicyLayout = null;
        mPolicyContentTV = null;
        mPolicyRejectBtn = null;
        mPolicyConfirmBtn = null;
    }

}
