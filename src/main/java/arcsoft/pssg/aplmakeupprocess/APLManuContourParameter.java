/*
 * Parses UTF-8 text into manual-contour data. KeyPoint lines feed one list of coordinates, which
 * APLManuPaintParameter.convertStickKeyPoint turns into the stored features. Each ContourPoint
 * line becomes one APLManuContourArea, with its points split into a positive list and a negative
 * list. APLManuContourArea only holds the two arrays it is given.
 */
package arcsoft.pssg.aplmakeupprocess;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class APLManuContourParameter {

	private int[] m_features;
	private ArrayList<APLManuContourArea> m_areaPts;
	
	private APLManuContourParameter()
	{
	}
	
	public int[] getFeatures()
	{    	 
	    return m_features;
	}
	
	public ArrayList<APLManuContourArea> getAreaPts()
	{
	    return m_areaPts;
	}
	
	/**
	 * Returns null only for null input. Empty text or a parse exception still returns an object,
	 * whose features and areas are then null.
	 */
	public static APLManuContourParameter createWith(byte[] A)
	{
		if(A == null)
        {
            return null;
        }

    	APLManuContourParameter obj=new APLManuContourParameter();
        
         try
         {
           String b=new String(A,"UTF-8");  
                    
           if (b.length() > 0)
           {
       	        // This buffer is shared by all KeyPoint lines, so more than 100 pairs in total
       	        // overflow it and end in the catch block.
       	        int[] mFeature=new int[200];        	        
       	        int mFT = 0;

                ArrayList<APLManuContourArea> mAreaPts = new ArrayList<>();

               BufferedReader bufferedReader = new BufferedReader(new StringReader(b));  

               String line = null;  
               Pattern p2=Pattern.compile("\\((\\d+),\\s*(\\d+)\\)");
               
               while ((line = bufferedReader.readLine()) != null)
               {
                   Matcher localMatcher;
            	   // Any line containing KeyPoint, including one with a longer word that ends in
            	   // it, is handled here; ContourPoint lines do not contain that text.
            	   if(line.contains("KeyPoint"))
            	   {
               	     localMatcher=p2.matcher(line);
               	     String x, y;
               	     while((localMatcher.find())==true)
               	     {
               	         x=localMatcher.group(1);
               	         y=localMatcher.group(2);
               	         if(x!=null&&y!=null)
               	        	 {
               	                 mFeature[mFT++]=Integer.parseInt(x);
               	                 mFeature[mFT++]=Integer.parseInt(y);
               	             }
                          }
                   }
            	   else if(line.contains("ContourPoint"))
                   {
                       localMatcher=p2.matcher(line);

                       String x, y;

                       // Each line gets buffers of 400 points per side, and a longer ContourPoint
                       // line overflows into the catch block.
                       int[] inP = new int[800];
                       int inC = 0;

                       int[] outP = new int[800];
                       int outC = 0;


                       //是否是内部点
                       boolean isIn = true;
                       //上一个点结束的位置
                       int preEndIndex = 0;
                       while((localMatcher.find())==true)
                       {
                           x=localMatcher.group(1);
                           y=localMatcher.group(2);

                           int begin = localMatcher.start();

                           if(begin > preEndIndex)
                           {
                               String s = line.substring(preEndIndex, begin);
                               //判断中间有没有横杆，有说明到另一个区域了
                               if(s.contains("-"))
                               {
                                   isIn = false;
                               }
                           }

                           if(x!=null&&y!=null)
                           {
                               if(isIn)
                               {
                                   inP[inC++]=Integer.parseInt(x);
                                   inP[inC++]=Integer.parseInt(y);
                               }
                               else
                               {
                                   outP[outC++]=Integer.parseInt(x);
                                   outP[outC++]=Integer.parseInt(y);
                               }
                           }

                           preEndIndex = localMatcher.end();
                       }

                       // An empty side stays null rather than becoming an empty array, and an area
                       // is added even when the line held no pairs.
                       int[] mIn = null;
                       int[] mOut = null;

                       if(inC > 0)
                       {
                           mIn = new int[inC];
                           System.arraycopy(inP, 0, mIn, 0,inC);
                       }

                       if(outC > 0)
                       {
                           mOut = new int[outC];
                           System.arraycopy(outP, 0, mOut, 0,outC);
                       }

                       APLManuContourArea area = APLManuContourArea.createWith(mIn, mOut);
                       mAreaPts.add(area);
                   }
               }
               
               if(mFT>0)
               {
            	  // The whole 200-slot buffer is passed, including the zero slots past mFT, so the
            	  // converter receives the full length rather than only the filled part.
            	  int[] mFT2=APLManuPaintParameter.convertStickKeyPoint(mFeature);
                  obj.m_features=new int[mFT2.length];
                  System.arraycopy(mFT2,0,obj.m_features,0,mFT2.length);
               }

               // This is set only after the loop ends, so an exception while reading leaves
               // m_areaPts null.
               obj.m_areaPts = mAreaPts;
           }
       }
       catch (Exception e)
       {
           e.printStackTrace();
           obj.m_features=null;
       }
       
       return obj;
    } 
    
    public static class APLManuContourArea
    {
        public int[] getNegtivetPoints() {
            return m_negtivetPoints;
        }

        public int[] getPositivePoints() {
            return m_positivePoints;
        }

        private int[] m_positivePoints;
        private int[] m_negtivetPoints;

        private APLManuContourArea()
        {
        }

        /**
         * Stores the given arrays as they are, and the getters return them directly, so any change
         * a caller makes to them shows up in the area.
         */
        public static APLManuContourArea createWith(int[] positivePoints , int[] negtivetPoints)
        {
            APLManuContourArea obj = new APLManuContourArea();
            obj.m_negtivetPoints = negtivetPoints;
            obj.m_positivePoints = positivePoints;
            return obj;
        }
    }
}
