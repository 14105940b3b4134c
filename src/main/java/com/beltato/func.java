/*
 * Static helpers: lenient parsing of numbers out of device replies and text fields, and a
 * reversible text encoding that db applies to every line it stores.
 */
package com.beltato;

public class func
{
   /**
    * Strips "OK", "V" and "A" and turns a comma into a point, so "12,50V" gives 12.5; anything
    * still unparseable gives 0.
    */
   public static float getFloat(String strVal)
   {
      try
      {
         return Float.parseFloat(strVal.replace("OK", "").replace("V", "").replace("A", "").replace(",", "."));
      }
      catch (NumberFormatException e)
      {
         return 0.0f;
      }
   }

   public static float getFloat(Object obj)
   {
      if (obj != null) return getFloat(obj.toString());
      return 0.0f;
   }

   /**
    * Only plain integer text parses; null or any other text gives 0.
    */
   public static int getInt(String strVal)
   {
      if (strVal != null)
      {
         try
         {
            return Integer.parseInt(strVal.replace(",", "."));
         }
         catch (NumberFormatException e)
         {
            return 0;
         }
      }
      return 0;
   }

   public static int getInt(Object obj)
   {
      if (obj != null)
      {
         try
         {
            return Integer.parseInt(obj.toString().replace(",", "."));
         }
         catch (NumberFormatException e)
         {
         }
      }
      return 0;
   }

   /**
    * Encodes each char as at least two hex digits, then moves the first digit to the end: "AB"
    * becomes "4142" and then "1424". A result shorter than two digits is left unrotated.
    */
   public static String getAddpassAsc16ByString(String str)
   {
      // 逐字符转为十六进制
      char[] chars = str.toCharArray();
      String result = "";
      for (int i = 0; i < chars.length; i++)
      {
         int code = chars[i];
         String hex = Integer.toHexString(code); // 不足两位补0
         if (hex.length() == 1) hex = "0" + hex;
         result += hex;
      }

      if (result.length() > 1)
      { // 循环左移一位
         result = result.substring(1) + result.substring(0, 1);
      }

      return result;
   }

   /**
    * Undoes getAddpassAsc16ByString: the last digit moves back to the front and each pair becomes
    * one char, so "1424" gives "4142" and then "AB".
    */
   public static String getAddpassStringByAsc16(String asc16)
   {
      String para = asc16;

      if (para.length() > 1)
      {
         para = para.substring(para.length() - 1) + para.substring(0, para.length() - 1);
      }

      String result = "";
      for (int i = 0; i < para.length(); i = i + 2)
      {
         String pair = para.substring(i, i + 2);
         int res = Integer.parseInt(pair, 16);
         result = result + (char) res;
      }

      return result;
   }

   public static String getString(Object object)
   {
      if (object == null) return null;

      return object.toString();
   }
}
