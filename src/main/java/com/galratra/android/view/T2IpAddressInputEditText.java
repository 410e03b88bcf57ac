/*
 * Groups four EditTexts and a label into one field for a dotted IPv4 address. A text watcher on
 * each field moves focus forward at three characters and back when a field is emptied, and trims
 * values over 256 and leading zeros. getIpAddress joins the fields with dots; isValidFormat checks
 * the result against a regex and tints the fields white or red, and isValidNetmask adds a
 * contiguous-bit test on the parsed address. setIpAddress fills the fields only when the whole
 * string matches the same regex.
 */
package com.galratra.android.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatDrawableManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galratra.android.R;

import java.net.InetAddress;

public class T2IpAddressInputEditText extends LinearLayout {
    public T2IpAddressInputEditText(Context context) {
        super(context);
        initViews(context);
    }

    public T2IpAddressInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    EditText[] inputs = new EditText[4];
    String ipRegex;
    private TextView nameText;

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.t2_ipaddress_input, this, true);
        inputs[0] = (EditText) findViewById(R.id.ipinput_et0);
        inputs[1] = (EditText) findViewById(R.id.ipinput_et1);
        inputs[2] = (EditText) findViewById(R.id.ipinput_et2);
        inputs[3] = (EditText) findViewById(R.id.ipinput_et3);
        nameText = (TextView) findViewById(R.id.ipinput_name);

        IpFocusListener focusListener = new IpFocusListener();
        for (int i = 0; i < inputs.length; i++) {
            inputs[i].addTextChangedListener(new IpTextWatcher(inputs[i]));
            inputs[i].setOnFocusChangeListener(focusListener);
        }

        ipRegex = "((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)";

        setName(null);
    }

    public boolean isValidFormat(){
        boolean isValid = getIpAddress().matches(ipRegex);
        tintInputs(isValid);
        return isValid;
    }

    private void tintInputs(boolean isValid) {
        if (isValid) {
            for (int i = 0; i < inputs.length; i++) {
                inputs[i].getBackground().setColorFilter(AppCompatDrawableManager.getPorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
            }
        } else {
            for (int i = 0; i < inputs.length; i++) {
                inputs[i].getBackground().setColorFilter(
                        AppCompatDrawableManager.getPorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN));
            }
        }
    }

    public boolean isValidNetmask() {
        boolean isValid = false;
        if(isValidFormat()){
            try {
                // The string has already passed the dotted-quad regex, so getByName parses it as a
                // literal address.
                InetAddress mask = InetAddress.getByName(getIpAddress());
                int netmask = addressToInt(mask);
                netmask = ~netmask;
                    if ((netmask & (netmask + 1)) == 0) {
                        isValid = true;
                    } else {
                        isValid = false;
                    }
            } catch (Exception ex) {
                ex.printStackTrace();
                isValid = false;
            }
        }
        tintInputs(isValid);
        return isValid;
    }

    /**
     * Loops from the last field to the first so that, when enabling, the final requestFocus lands
     * on the first field.
     */
    public void setEditable(boolean isEnable) {
        for (int i = inputs.length - 1; i >= 0; i--) {
            if (isEnable) {
                inputs[i].setFocusableInTouchMode(true);
                inputs[i].setFocusable(true);
                inputs[i].requestFocus();
                nameText.setTextColor(getResources().getColor(R.color.white));
                inputs[i].setTextColor(getResources().getColor(R.color.white));
            } else {
                inputs[i].setFocusable(false);
                inputs[i].setFocusableInTouchMode(false);
                nameText.setTextColor(getResources().getColor(R.color.grey_dis_focusable_text));
                inputs[i].setTextColor(getResources().getColor(R.color.grey_dis_focusable_text));
            }
        }
    }

    public void setName(String name) {
        nameText.setText(name);
    }

    /**
     * Empty fields still give three dots, such as "...", which the regex rejects.
     */
    public String getIpAddress() {
        return inputs[0].getText() + "." + inputs[1].getText() + "." + inputs[2].getText() + "." + inputs[3].getText();
    }

    /**
     * A matching string always splits into four parts; any other string leaves the fields as they
     * are.
     */
    public void setIpAddress(String ip) {
        if (ip.matches(ipRegex)) {
            String ipmsgs[] = ip.split("\\.");
            for (int i = 0; i < 4; i++) {
                inputs[i].setText(ipmsgs[i]);
            }
            inputs[3].setSelection(inputs[3].getText().length());
        }
    }

    public void clearInputs() {

        for (int i = 0; i < inputs.length; i++) {
            inputs[i].setText("");
        }
    }

    private class IpTextWatcher implements TextWatcher {
        public EditText input;

        public IpTextWatcher(EditText input) {
            this.input = input;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Three characters move focus to the next field, and an emptied field moves focus back
            // to the previous one.
            if (s.length() == 3) {
                // 只有在三位数字的时候输入法光标才自动跳到下一个文本框
                if (input == inputs[0]) {
                    inputs[1].requestFocus();
                } else if (input == inputs[1]) {
                    inputs[2].requestFocus();
                } else if (input == inputs[2]) {
                    inputs[3].requestFocus();
                }
            } else if (s.length() == 0) {
                if (input == inputs[3]) {
                    inputs[2].requestFocus();

                } else if (input == inputs[2]) {
                    inputs[1].requestFocus();
                } else if (input == inputs[1]) {
                    inputs[0].requestFocus();
                }
            }

            if (!TextUtils.isEmpty(s)) {
                //输入字符不能大于256
                int i = Integer.valueOf(s.toString());        //字符串转换成int型数字
                // Only the last character is dropped, so "300" becomes "30" while "256" is kept.
                if (i > 256) {
                    s.delete(s.length() - 1, s.length());
                }
            }

            //0后面不能再输数字，只能为0，且只能为一位；0开头的不能直接输入除0的其他数字
            if(s.toString().startsWith("0")){
                // "000" is replaced with "0", while "012" has its leading zero removed to give
                // "12".
                if(Integer.valueOf(s.toString()) == 0){
                    //如果第一位输入的是0，且后面还输入别的，则删除后面的，长度只能是1。示例：0000
                    if(s.length() != 1){
                        // setText runs this watcher again with "0", which passes every check
                        // unchanged.
                        input.setText("0");
                        input.setSelection(s.length() - 1);
                    }
                }else{
                    //如果输入的第一位是0，而数值不为0，则删除开头的0
                    s.delete(0,1);
                }
            }
        }
    }

    private class IpFocusListener implements OnFocusChangeListener {

        @Override
        public void onFocusChange(View view, boolean b) {
            if (b) {
                nameText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            } else {
                nameText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            }
        }
    }

    public static int addressToInt(InetAddress addr) throws IllegalArgumentException {
        byte[] byteAddr = addr.getAddress();
        if (byteAddr.length != 4)
            throw new IllegalArgumentException("Not an IPv4 address");
        return (byteAddr[3] & 0xFF) | ((byteAddr[2] & 0xFF) << 8) | ((byteAddr[1] & 0xFF) << 16) |
                ((byteAddr[0] & 0xFF) << 24);
    }
}
