/*
 * Limits an Android text field by the byte count of its text in the default charset, not by its
 * char count. setMaxByte sets the limit, and filter trims each insertion from its end until the
 * whole text fits.
 */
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
        // cuts the new text so that the whole text stays within the byte limit
        int destByteLen = dest.toString().getBytes().length - dest.subSequence(dstart, dend).toString().getBytes().length;
        int keep = end;
        while(keep > start && destByteLen + source.subSequence(start, keep).toString().getBytes().length > _maxByte) keep--;
        // Drops a dangling high surrogate so the cut never splits a surrogate pair.
        if(keep > start && Character.isHighSurrogate(source.charAt(keep - 1))) keep--;
        if(keep == end) return null;
        else return source.subSequence(start, keep);
    }
    
}
