/*
 * Handles the custom tags that Android's Html parser passes to a TagHandler: strike and s, quote,
 * quotecenter and watermark. Each opening tag places a zero-width marker span with SPAN_MARK_MARK
 * at the current end of the output. The matching closing tag fetches the latest such marker of
 * that type with getLast, removes it, and spans the text written between the two with the final
 * styling. Nested tags of one kind therefore close against the most recent marker of that kind.
 */
package soldelia.forum.ui.simple_webview;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.StrikethroughSpan;
import android.widget.TextView;

import java.util.HashMap;

import soldelia.forum.app.R;
import soldelia.forum.util.TUtil;

import org.xml.sax.XMLReader;

public class MyHtmlTagHandler implements Html.TagHandler {
 	/**
 	 * Used to build quote spans and to read colors; both quote handlers do nothing while it is
 	 * null.
 	 */
 	public Context activity;

	public MyHtmlTagHandler(Context activity, TextView textview) {

		new HashMap<>();
		this.activity = activity;

	}
	
	/**
     * Get last marked position of a specific tag kind
     */
    public final Object getLast(Editable text, Class kind) {
        /**
         * This knows that the last returned object from getSpans() will be the most recently
         * added.
         */
    	Object[] spans = null;
    	
    	try {
    		spans = text.getSpans(0, text.length(), kind);
    	}
    	catch(Exception e) {
    		TUtil.printException(e);
    	}
    	catch(Error e) {
    		TUtil.printError(e);
    	}
    	
        if (spans != null && spans.length > 0) {
            // Scans from the end and returns only a span still flagged SPAN_MARK_MARK, so finished
            // spans of the same class, which carry SPAN_EXCLUSIVE_EXCLUSIVE, are passed over; the
            // result is null when none is found or getSpans threw.
            for(int i=spans.length; i>0; i--) {
            	if(text.getSpanFlags(spans[i-1]) == Spanned.SPAN_MARK_MARK) {
                    return spans[i-1];
                }
            }
        }
        return null;
    }
	
	@Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // Tag names match case-insensitively, and any other tag falls through untouched.
        tag=TUtil.Null2Str(tag);
        
        if(tag.equalsIgnoreCase("strike") || tag.equalsIgnoreCase("s")) {
            processStrike(opening, output);
        }
        else if (tag.equalsIgnoreCase("quote")) {
        	processCustomQuote(opening, output);
        }
        else if (tag.equalsIgnoreCase("quotecenter")) {
        	processCenterQuote(opening, output);
        }
        else if ( tag.equalsIgnoreCase("watermark") ) {
            processAlignRight(opening, output);
        }
    }
	
	private void processStrike(boolean opening, Editable output) {  
		
		if(output != null) {
			int len = output.length();  
            
            if (opening) {    
            	
            	// The zero-length mark at the current end records where the struck text starts;
            	// SPAN_MARK_MARK keeps it at that point while more text is appended after it.
            	output.setSpan(new android.text.style.StrikethroughSpan(), len, len,  
            			Spanned.SPAN_MARK_MARK);  
            }  
            else {  
            	android.text.style.StrikethroughSpan span = (android.text.style.StrikethroughSpan)getLast(  
            			output, android.text.style.StrikethroughSpan.class);
            	
            	int where = output.getSpanStart(span);  
            	
            	output.removeSpan(span);  
            	
            	// Nothing is styled when the tag enclosed no text: an empty <s></s> leaves where
            	// equal to len.
            	if (where != len) {      
            		output.setSpan(new android.text.style.StrikethroughSpan(), where, len,  
            				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
            	}  
            } 
		}          
	}
	
	public final void processCenterQuote(boolean opening, Editable output) {  
		
		if(output != null && activity != null) {
			int len = output.length();  
            
            if (opening) {    
            	
            	output.setSpan(
                        new CustomQuoteSpan(activity),
                        len, len, Spanned.SPAN_MARK_MARK);
            }  
            else {  
            	CustomQuoteSpan span = (CustomQuoteSpan)getLast(  
            			output, CustomQuoteSpan.class);
            	
            	int where = output.getSpanStart(span);  
            	
            	output.removeSpan(span); 
            	
            	if (where != len) {      
            		// The closed range gets a new CustomQuoteSpan built with 10, and a second span
            		// centers the same text.
            		output.setSpan(new CustomQuoteSpan(activity,10), where, len,  
            				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
            		output.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            	}  
            } 
		}          
	}

	public final void processCustomQuote(boolean opening, Editable output) {  
		
		if(output != null && activity != null) {
			int len = output.length();  
            
            if (opening) {    
            	
            	output.setSpan(
                        new CustomQuoteSpan(activity),
                        len, len, Spanned.SPAN_MARK_MARK);
            }  
            else {  
            	CustomQuoteSpan span = (CustomQuoteSpan)getLast(  
            			output, CustomQuoteSpan.class);
            	
            	int where = output.getSpanStart(span);  
            	
            	output.removeSpan(span); 
            	
            	if (where != len) {      
            		// Fallback used when resources are unavailable; otherwise R.color.quoteBorder
            		// replaces it.
            		int colorCode = 0x99FFFFFF;
            		if(activity.getResources() != null)
            			colorCode = activity.getResources().getColor(R.color.quoteBorder);
            		output.setSpan(new CustomQuoteSpan(activity, colorCode, 10), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
            	}  
            } 
		}          
	}

	public final void processAlignRight(boolean opening, Editable output) {

		if (output != null) {
			int len = output.length();

			if (opening) {

				// Marker for watermark text; ALIGN_OPPOSITE puts the closed range on the end side,
				// which is the right side in left-to-right text.
				AlignmentSpan.Standard alignSpan = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE);
				output.setSpan(
						alignSpan,
						len, len, Spanned.SPAN_MARK_MARK);
			} else {
				AlignmentSpan.Standard span = (AlignmentSpan.Standard) getLast(
						output, AlignmentSpan.Standard.class);

				int where = output.getSpanStart(span);

				output.removeSpan(span);

				if (where != len) {
					// The marker object is set again over the finished range, now as an exclusive
					// span, so getLast no longer returns it.
					output.setSpan(span, where, len,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

					output.setSpan(
							new android.text.style.AlignmentSpan.Standard(
									android.text.Layout.Alignment.ALIGN_OPPOSITE), where, len,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
	}

}
