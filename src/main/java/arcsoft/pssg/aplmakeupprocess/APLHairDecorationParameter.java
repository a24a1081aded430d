/*
 * Builds a hair-decoration parameter from UTF-8 text plus a template image and a mask image.
 * createWith scans the text line by line, collecting integer point pairs from HairKeyPoint lines
 * and a rectangle from maskLocation lines, and the getters return what it stored.
 */
package arcsoft.pssg.aplmakeupprocess;

import android.graphics.Rect;

import arcsoft.aisg.dataprovider.RawImage;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class APLHairDecorationParameter {
     private int[] m_features;
     private RawImage m_maskImage;
     private Rect m_maskRect;
     private RawImage m_templateImage;
     
     /**
      * Package-private, so code outside this package builds instances through createWith.
      */
     APLHairDecorationParameter()
     {
    	 
     }
     //返回  特征点
     public int[] getFeaturePoints()
     {
    	 return m_features;
     }
     
     public RawImage getMaskImage()
     {
    	 return m_maskImage;
     }
     
     public Rect getMaskRect()
     {
    	 return m_maskRect;
     }
     
     public RawImage getTemplateImage()
     {
    	 return m_templateImage;
     }
    /**
     * Returns null if any argument is null. Otherwise it always returns an object, even when the
     * text is empty or parsing fails, and in those cases the feature points stay null.
     */
    public static APLHairDecorationParameter createWith(byte[] A,RawImage templateImage,RawImage maskImage)
    {
    	if(A==null||templateImage==null||maskImage==null)
    		return null;
    		
    	APLHairDecorationParameter obj=new APLHairDecorationParameter();
        try {
           String b=new String(A,"UTF-8");
        
           if (b.length() > 0)
           {
        	   
   	        // Room for 100 points. A 101st pair overflows the array, the exception is caught below
   	        // and m_features ends up null.
   	        int[] mFeature=new int[200]; 
   	        int n=0;
               BufferedReader bufferedReader = new BufferedReader(new StringReader(b));  

               String line = null;  
               // Matches pairs such as "(12, 34)"; negative or decimal numbers do not match and
               // are skipped.
               Pattern p2=Pattern.compile("\\((\\d+),\\s*(\\d+)\\)");
               Matcher localMatcher;
               
               while ((line = bufferedReader.readLine()) != null)
               {
            	   // A line holding both keywords is read only as key points, because this branch
            	   // is tested first.
            	   if(line.contains("HairKeyPoint"))
            	   {
               	     localMatcher=p2.matcher(line);
               	     String x, y;
               	     while((localMatcher.find())==true)
               	     {
               	         x=localMatcher.group(1);
               	         y=localMatcher.group(2);
               	         if(x!=null&&y!=null)
               	        	 {
               	                 mFeature[n++]=Integer.parseInt(x);
               	                 mFeature[n++]=Integer.parseInt(y);
               	             }
                          }
                   }
            	   else if(line.contains("maskLocation"))
            	   {
               	     localMatcher=Pattern.compile("\\((\\d+),\\s*(\\d+),\\s*(\\d+),\\s*(\\d+)\\)").matcher(line);
               	     String left, top,right,bottom;
               	     // Every match replaces m_maskRect, so the last quadruple in the text wins.
               	     // The values go straight into Rect(left, top, right, bottom) with no ordering
               	     // check.
               	     while((localMatcher.find())==true)
               	     {
               	    	 left=localMatcher.group(1);
               	    	 top=localMatcher.group(2);
               	    	 right=localMatcher.group(3);
               	    	 bottom=localMatcher.group(4);
               	    	 
               	         if(left!=null&&top!=null&&right!=null&&bottom!=null)
               	         {
               	        	 obj.m_maskRect=new Rect(Integer.parseInt(left),Integer.parseInt(top),Integer.parseInt(right),Integer.parseInt(bottom));
               	        	  
               	         }
               	         
                        }
                   }
               }

               // When no pairs are found, m_features stays null rather than becoming an empty
               // array.
               if(n>0)
               {
                  obj.m_features=new int[n];
                  System.arraycopy(mFeature,0,obj.m_features,0,n);      
               }    
           }
       }
       catch (Exception e)
       {
           e.printStackTrace();
           obj.m_features=null;
       }
       
              
       obj.m_templateImage=templateImage;
       obj.m_maskImage=maskImage;
       
       return obj;
    }
}
