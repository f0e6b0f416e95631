package com.syranor.EngineV4s.utils;

import android.text.InputFilter;
import android.text.Spanned;

class ByteLengthFilter implements InputFilter {  
    public int _maxByte;
  
    public ByteLengthFilter(){  
          
    }  
      
    public void setMaxByte(int maxByte)
	{
    	_maxByte = maxByte;
	}

    @Override  
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)  
    {  
        // rejects any further input once the current text reaches the byte limit
        int destByteLen = dest.toString().getBytes().length;  
        if(destByteLen >= _maxByte) return "";  
        else return null;  
    }
    
}
