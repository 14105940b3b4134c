/*
 * Keeps connection settings in static fields and persists them to two files in the user's home
 * directory, every line encoded through func's hex-and-rotate scheme. One file holds prefixed
 * key/value lines; the other holds a plain list of lines. Setters store only changed values and
 * raise isChange; the connection-name and password setters then write at once, while IP and port
 * wait for the next write. Reading the settings file overwrites the fields and clears isChange.
 */
package com.beltato;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class db
{
   private static String     file0          = System.getProperty("user.home") + File.separator + ".pscs0";
   private static String     file1          = System.getProperty("user.home") + File.separator + ".pscs1";

   private static String     PASSWORD       = "password";
   static String    IPADDRESS      = "192.168.1.178";
   static String    PORT           = "8888";
   static String    RS485ADDRESS   = "1";
   
   private static String     CONNECTNAME     = "";
   
   /**
    * Dirty flag: writePscs0 does nothing while it is false.
    */
   private static boolean    isChange       = false;


   
   public static String getCONNECTNAME()
   {
      return CONNECTNAME;
   }

   public static void setCONNECTNAME(String connName)
   {
      if (!CONNECTNAME.equals(connName))
      {
         CONNECTNAME = connName;
         isChange = true;
         db.writePscs0();
      }
   }
   
   public static String getPasswd()
   {
      return PASSWORD;
   }

   public static void setPasswd(String passwd)
   {
      if (!PASSWORD.equals(passwd))
      {
         PASSWORD = passwd;
         isChange = true;
         db.writePscs0();
      }
   }

   /**
    * Only marks the change; the value reaches the file on the next writePscs0, for example one
    * triggered by setCONNECTNAME or setPasswd.
    */
   public static void setRemoteIP(String ip)
   {
      if (!IPADDRESS.equals(ip))
      {
         IPADDRESS = ip;
         isChange = true;
      }
   }

   public static void setRemotePort(String port)
   {
      if (!PORT.equals(port))
      {
         PORT = port;
         isChange = true;
      }
   }

   /**
    * A missing file leaves the defaults in place. Each line has CR/LF stripped, is decoded, then
    * matched by prefix; the substring offset equals the prefix length including the bar, so
    * "PORT|1234" yields "1234". Unknown lines are skipped and a repeated key keeps its last value.
    */
   public static void readPscs0()
   {
      File file = new File(file0);
      if (!file.exists()) return;

      FileReader fileReader = null;
      BufferedReader bufferedReader = null;
      try
      {
         fileReader = new FileReader(file0);
         bufferedReader = new BufferedReader(fileReader);

         try
         {
            String line = null;
            while ((line = bufferedReader.readLine()) != null)
            {
               line = line.replace("\r", "").replace("\n", "");
               line = func.getAddpassStringByAsc16(line);
               if (line.startsWith("CONNECTNAME|"))
               {
                  CONNECTNAME = line.substring(12);
               }
               else if (line.startsWith("PASSWORD|"))
               {
                  PASSWORD = line.substring(9);
               }
               else if (line.startsWith("IPADDRESS|"))
               {
                  IPADDRESS = line.substring(10);
               }
               else if (line.startsWith("PORT|"))
               {
                  PORT = line.substring(5);
               }
               else if (line.startsWith("RS485ADDRESS|"))
               {
                  RS485ADDRESS = line.substring(13);
               }
            }
            // Reached only when the whole file was read; a read error leaves isChange as it was.
            isChange = false;
         }
         catch (Exception exception)
         {
            exception.printStackTrace();
         }
      }
      catch (Exception exception)
      {
         exception.printStackTrace();
      }
      finally
      {
         if (bufferedReader != null) try
         {
            bufferedReader.close();
         }
         catch (IOException e)
         {
         }
         if (fileReader != null) try
         {
            fileReader.close();
         }
         catch (IOException e)
         {
         }
      }
   }

   /**
    * Rewrites the whole file with all five entries in a fixed order, each followed by CRLF;
    * isChange stays true afterwards, so later calls rewrite again.
    */
   public static void writePscs0()
   {
      if (!isChange) return;

      try
      {
         FileOutputStream out = new FileOutputStream(file0);
         String rn = "\r\n";
         out.write((func.getAddpassAsc16ByString("CONNECTNAME|" + CONNECTNAME) + rn).getBytes());
         out.write((func.getAddpassAsc16ByString("PASSWORD|" + PASSWORD) + rn).getBytes());
         out.write((func.getAddpassAsc16ByString("IPADDRESS|" + IPADDRESS) + rn).getBytes());
         out.write((func.getAddpassAsc16ByString("PORT|" + PORT) + rn).getBytes());
         out.write((func.getAddpassAsc16ByString("RS485ADDRESS|" + RS485ADDRESS) + rn).getBytes());
         out.close();
      }
      catch (Exception exception)
      {
         exception.printStackTrace();
      }
   }

   /**
    * Returns an empty list when the file is absent, and the lines read so far if reading fails
    * partway.
    */
   public static ArrayList<String> readPscs1()
   {
      ArrayList<String> arr = new ArrayList<String>();
      File file = new File(file1);
      if (!file.exists()) return arr;

      FileReader fileReader = null;
      BufferedReader bufferedReader = null;
      try
      {
         fileReader = new FileReader(file1);
         bufferedReader = new BufferedReader(fileReader);

         try
         {
            String line = null;
            while ((line = bufferedReader.readLine()) != null)
            {
               line = line.replace("\r", "").replace("\n", "");
               line = func.getAddpassStringByAsc16(line);
               arr.add(line);
            }
         }
         catch (Exception exception)
         {
            exception.printStackTrace();
         }
      }
      catch (Exception exception)
      {
         exception.printStackTrace();
      }
      finally
      {
         if (bufferedReader != null) try
         {
            bufferedReader.close();
         }
         catch (IOException e)
         {
         }
         if (fileReader != null) try
         {
            fileReader.close();
         }
         catch (IOException e)
         {
         }
      }

      return arr;
   }

   /**
    * Replaces the file's content with one encoded line per element; an empty list leaves an empty
    * file.
    */
   public static void writePscs1(ArrayList<String> arr)
   {
      try
      {
         FileOutputStream out = new FileOutputStream(file1);
         String rn = "\r\n";
         for (int row = 0; row < arr.size(); row++)
         {
            out.write((func.getAddpassAsc16ByString(arr.get(row)) + rn).getBytes());
         }

         out.close();

      }
      catch (Exception exception)
      {
         exception.printStackTrace();
      }
   }
}
