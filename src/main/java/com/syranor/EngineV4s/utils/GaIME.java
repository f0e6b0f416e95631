/*
 * Drives the soft keyboard through an EditText. IME_OPEN sets the input type, options, initial
 * text and byte-length filter on the UI thread and shows the keyboard. The caller then polls
 * IME_UPDATE, IME_GETTEXT and the cursor methods until IME_UPDATE reports that the keyboard has
 * closed. Closing is signalled through volatile flags, which are set by the Done action, the Back
 * or Enter key, or IME_CLOSE on the UI thread, and are read by the polling caller.
 */
package com.syranor.EngineV4s.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.syranor.EngineV4s.GaApp;

public class GaIME extends EditText
{
    private static final String TAG = "GaIME";

    /**
     * TEXT takes precedence over NUMBER, PHONE and DATETIME. EMAIL, ASCII, ENCRYPTION and
     * MULTILINE only take effect together with TEXT. EMAIL, ASCII and ENCRYPTION each choose the
     * text variation, and the last of them set wins: ENCRYPTION over ASCII over EMAIL.
     */
    public static final int IME_MODE__TEXT = 0x0001; // 일반 텍스트 문자열을 지원.
    public static final int IME_MODE__NUMBER = 0x0002; // 숫자 입력 지원.
    public static final int IME_MODE__PHONE = 0x0004; // 전화번호 입력 지원.
    public static final int IME_MODE__DATETIME = 0x0008; // 날짜와 시간 입력 지원.
    public static final int IME_MODE__EMAIL = 0x0010; // 이메일 주소 입력 지원.
    public static final int IME_MODE__ASCII = 0x0020; // 한국어 문자열을 제외시킴.
    public static final int IME_MODE__ENCRYPTION = 0x0040; // 암호를 입력하도록 지원하는 기능으로, 입력한 글자는 가려진다. TEXT형식에서만 사용한다.
    public static final int IME_MODE__MULTILINE = 0x0080; // 여러줄을 지원한다. 단 여러줄 내용이 MaxByte에 설정된 값을 넘을 수 없다.
    /**
     * These high bits stay clear of the low input-type bits. SYMBOLIC only selects "symbol=true"
     * or "symbol=false" in the private IME options, and NO_EXTRACT_UI adds IME_FLAG_NO_EXTRACT_UI;
     * for example, 0x20000001 gives a text field with no full-screen editor.
     */
    public static final int IME_MODE__SYMBOLIC = 0x10000000; // 기호 모드를 여부 설정
    public static final int IME_MODE__NO_EXTRACT_UI = 0x20000000; // 전체 화면 입력 UI 미사용

    /**
     * Becomes true at the end of IME_OPEN's UI runnable, and false when IME_UPDATE sees imeClose
     * or when IME_CLOSE runs.
     */
    public volatile boolean imeOpen;
    public volatile boolean imeClose;
    /**
     * Set by every text change, including the setText calls made by this class, and cleared by
     * IME_GETTEXT.
     */
    public volatile boolean textChanged;
    public int imeMode;
    public String defaultText = "";
    public InputMethodManager imm;
    /**
     * The single filter installed through filters; IME_OPEN and IME_GETTEXT set its byte limit.
     */
    public ByteLengthFilter filter;
    public InputFilter[] filters;

    public GaIME(Context context)
    {
        super(context);
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        filter = new ByteLengthFilter();
        filters = new InputFilter[1];
        filters[0] = filter;

        // The Done action marks the keyboard as closed and consumes the event; any other action
        // gets default handling.
        setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    imeClose = true;
                    return true;
                }
                else
                {
                    return false;
                }
            }
        });

        setOnKeyListener(new OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                return false;
            }
        });
    }

    /**
     * Acts only while the keyboard is open and not yet closed, and only on key-up. Back restores
     * defaultText and marks the keyboard closed. Enter is consumed when the mode lacks MULTILINE;
     * with MULTILINE it marks the keyboard closed and still passes on to default handling.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        if (imeOpen && !imeClose)
        {
            if (event.getAction() == KeyEvent.ACTION_UP)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    setText(defaultText);
                    imeClose = true;
                    return true;
                }

                if (keyCode == KeyEvent.KEYCODE_ENTER)
                {
                    if ((imeMode & IME_MODE__MULTILINE) == 0)
                    {
                        return true;
                    }
                    else
                    {
                        imeClose = true;
                    }
                }
            }
        }

        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
    {
        textChanged = true;
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    //opens the soft keyboard
    public boolean IME_OPEN(final int imeModeValue, final byte[] bufferValue, final int bufferSizeValue)
    {
        // Returns true only when the keyboard is already open. A missing InputMethodManager and
        // the normal posted path both return false.
        if (GaApp.debug)
        {
            Log.i(TAG, "IME_OPEN mode:" + imeModeValue);
        }

        if (imm == null)
        {
            if (GaApp.debug)
            {
                Log.i(TAG, "IME_OPEN failed");
            }

            return false;
        }

        if (imeOpen)
        {
            if (GaApp.debug)
            {
                Log.i(TAG, "IME_OPEN already");
            }

            return true;
        }

        // These fields are set on the calling thread before posting, so the runnable reads the new
        // mode, limit and text.
        imeMode = imeModeValue;
        filter.setMaxByte(bufferSizeValue);
        defaultText = new String(bufferValue);
        imeClose = false;

        GaApp._myActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (GaApp.debug)
                {
                    Log.i(TAG, "IME_OPEN mGLView.post");
                }

                // With no class bit in the mode, only NO_SUGGESTIONS remains, so no input class is
                // set. For a mode of 0x0003 (TEXT|NUMBER), the TEXT branch wins.
                int inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;

                if ((imeMode & IME_MODE__TEXT) > 0)
                {
                    inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT;
                    if ((imeMode & IME_MODE__EMAIL) > 0)
                    {
                        // Clearing TYPE_MASK_VARIATION first makes each variation replace the one
                        // before it, so a later check overrides an earlier one.
                        inputType = (inputType & ~InputType.TYPE_MASK_VARIATION) | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                    }

                    if ((imeMode & IME_MODE__ASCII) > 0)// no unicode
                    {
                        inputType = (inputType & ~InputType.TYPE_MASK_VARIATION) | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                    }

                    if ((imeMode & IME_MODE__ENCRYPTION) > 0)// secret
                    {
                        inputType = (inputType & ~InputType.TYPE_MASK_VARIATION) | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                    }

                    if ((imeMode & IME_MODE__MULTILINE) > 0)
                    {
                        inputType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
                    }
                }
                else if ((imeMode & IME_MODE__NUMBER) > 0)
                {
                    inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_NUMBER;
                }
                else if ((imeMode & IME_MODE__PHONE) > 0)
                {
                    inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_PHONE;
                }
                else if ((imeMode & IME_MODE__DATETIME) > 0)
                {
                    inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_DATETIME;
                }

                // IME_ACTION_DONE is the action the editor-action listener turns into imeClose.
                int imeOptions = EditorInfo.IME_ACTION_DONE;

                String strPrivateOption = "symbol=";
                if ((imeMode & IME_MODE__SYMBOLIC) > 0)
                {
                    strPrivateOption += "true";
                }
                else
                {
                    strPrivateOption += "false";
                }

                if ((imeMode & IME_MODE__NO_EXTRACT_UI) > 0)
                {
                    imeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;
                }

                setInputType(inputType);
                setImeOptions(imeOptions);
                setPrivateImeOptions(strPrivateOption);

                // The text is set before setFilters, so the initial text is not cut to the new
                // byte limit; the cursor is then placed at its end.
                setText(defaultText);
                setSelection(length());
                setFilters(filters);
                requestFocus();

                imm.showSoftInput(GaApp.mImeEditText, 0);

                imeOpen = true;
            }
        });

        return false;
    }

    // returns false once the open keyboard has been closed
    public boolean IME_UPDATE()
    {
        // Returns false once per close, on the first call after imeClose is set, and resets
        // imeOpen at the same time; every other call returns true. IME_CLOSE clears imeOpen
        // itself, so after it this method keeps returning true.
        if (imeOpen)
        {
            if (imeClose)
            {
                imeOpen = false;

                if (GaApp.debug)
                {
                    Log.i(TAG, "========== IME_UPDATE _mImeEditText._mImeClose ==========");
                }

                return false;
            }
        }

        return true;
    }

    public void IME_SETTEXT(String buffer)
    {
        if (GaApp.debug)
        {
            Log.i(TAG, "========== IME_SETTEXT ==========");
        }

        // A later Back key will restore this text.
        defaultText = buffer;

        GaApp._myActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                setText(defaultText);
            }
        });
    }

    /**
     * Returns null if the text has not changed since the last call; otherwise it returns the
     * current text encoded with the default charset. The new byte limit applies only to later
     * edits, since existing text is not filtered again.
     */
    public byte[] IME_GETTEXT(int bufferMaxOffset)
    {
        byte[] buffer = null;
        if (textChanged)
        {
            textChanged = false;

            filter._maxByte = bufferMaxOffset;

            buffer = getText().toString().getBytes();
        }

        return buffer;
    }

    public int IME_GetCursor()
    {
        return getSelectionStart();
    }

    /**
     * Clamps the offset into 0..length(): with 5 characters, 9 becomes 5 and -2 becomes 0.
     */
    public void IME_SetCursor(int offset)
    {
        // 글자 길이보다 커졌을때(한글등) 글자 길이로 cursor 설정
        if (offset < 0)
        {
            offset = 0;
        }
        else if (length() <= offset)
        {
            offset = length();
        }

        setSelection(offset);
    }

    //closes the soft keyboard
    public void IME_CLOSE()
    {
        if (GaApp.debug)
        {
            Log.i(TAG, "IME_CLOSE");
        }

        if (imm == null)
        {
            if (GaApp.debug)
            {
                Log.i(TAG, "========== IME_CLOSE FATAL ERROR ==========");
            }

            return;
        }

        GaApp._myActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (GaApp.debug)
                {
                    Log.i(TAG, "IME_CLOSE run");
                }

                // Hides the keyboard attached to this view's window token.
                imm.hideSoftInputFromWindow(getWindowToken(), 0);

                imeClose = true;
                imeOpen = false;
            }
        });
    }
}
