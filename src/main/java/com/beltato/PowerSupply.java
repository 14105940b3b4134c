/*
 * Holds one shared record of the connected supply: its model, maximum, minimum and upper
 * voltage/current limits, the setpoint, and the integer scale factors that turn volts and amps
 * into slider positions. Most setters that take limits or selections also push the new values
 * straight into the Swing sliders, labels and radio buttons held by FrmPSCS.cpts and
 * PanWaveFormGenerator, so those components must already exist when the setters run. setChannel
 * feeds setMax, and setModel fixes the minimum voltage that setUwl later reads when it lays out
 * the voltage slider. Values are scaled by multiplying by a *FormatSetting factor and truncating
 * to int.
 */
package com.beltato;

import java.awt.Color;
import java.text.DecimalFormat;
import java.util.Hashtable;

import javax.swing.JLabel;

public class PowerSupply
{
   private Serial serial;

   private String Model;//型号
   private PairVC max  = new PairVC(); // 最大值
   private PairVC min  = new PairVC();
   /**
    * Starts as a fresh PairVC, so the first setUwl call compares the new limits against this
    * default and redraws only the voltage or current part that differs.
    */
   private PairVC uwl  = new PairVC();
   private float maxPower = 10000f;//最大功率
   /**
    * Static, so getSetting returns the same object whichever instance reached it.
    */
   private static PairVC setting = new PairVC(); // 设定值
   /**
    * Each factor is a power of ten: the slider integer is value times factor, and the displayed
    * text has log10(factor) decimals.
    */
   private int VoltFormatDisplay = 10;//显示电压小数位 10 = 1/10 = 小数一位  100 = 1/100 = 小数2位
   private int CurrFormatDisplay = 100;
   private int VoltFormatSetting = 10;
   private int CurrFormatSetting = 10;
   private static PowerSupply instance = null;
   private int ABCSelected =0;
   private int Channel=0 ;
   private boolean output=true;//输出状态
   public Color gridLineColor=new Color(216,221,231);//画布线条颜色

   /**
    * Creates the single instance lazily with a null check outside and inside a lock on APP.class,
    * so concurrent first callers build only one object.
    */
   public static PowerSupply getInstance()
   {
      if (instance == null)
      {
         synchronized (APP.class)
         {
            if (instance == null)
            {
               instance = new PowerSupply();
            }
         }
      }
      return instance;
   }

   private PowerSupply()
   {

   }

public int getABCSelected()
{
	return ABCSelected;
}

/**
 * Values 0, 1 and 2 select rbutA, rbutB and rbutC; any other value, including negatives, selects
 * rbutD while still being stored as given.
 */
public void setABCSelected(int aBCSelected)
{
	ABCSelected = aBCSelected;
	if(ABCSelected==0)
	{
		PanWaveFormGenerator.getInstance().rbutA.setSelected(true);
	}
	else if(ABCSelected==1)
	{
		PanWaveFormGenerator.getInstance().rbutB.setSelected(true);
	}
	else if(ABCSelected==2)
	{
		PanWaveFormGenerator.getInstance().rbutC.setSelected(true);
	}
	else 
	{
		PanWaveFormGenerator.getInstance().rbutD.setSelected(true);
	}
}

/**
 * Maps a scale factor to a pattern: 10 gives one decimal, 100 gives two, and every other value
 * (for example 1 or 1000) gives three.
 */
public DecimalFormat getDecimalFormat(int digitFormat)   // 获取显示小数格式
{
	if(digitFormat==10)
		return new DecimalFormat("0.0");
	else if(digitFormat==100)
		return new DecimalFormat("0.00");
	else
		return new DecimalFormat("0.000");
}

public Serial getSerial()
{
      return serial;
   }

   public void setSerial(Serial serial)
   {
      this.serial = serial;
   }

   public String getModel()
   {
        return Model;
   }

   /**
    * Models beginning with "HCS-3" get a 1 V floor and all others 0 V. A null model throws before
    * the floor is set.
    */
   public void setModel(String model)
   {
      Model = model;
      min.setVolt( (model.startsWith("HCS-3") ? 1 : 0) );
   }

   public PairVC  getMax()
   {
        return max;
   }

   /**
    * Rescales the upper-limit sliders to the new maximum. With an "HCS-3" model and
    * VoltFormatSetting 10, the sliUVL minimum is 10; a 16 V / 5 A maximum with current factor 10
    * gives sliUVL max 160 and sliUCL max 50. The maximum object is stored before the labels are
    * built, so getMax already returns it there.
    */
   public void setMax(PairVC max)
   {
      int intVoltMin=0;
      if(getModel()!=null)
    	  intVoltMin = (getModel().startsWith("HCS-3") ? 1*this.getVoltFormatSetting() : 0);
      
      this.max = max;
      FrmPSCS.cpts.labStbMaxV.setText( " " + FrmPSCS.lang.getString("Lang_MaxV") + ": " + FrmPSCS.df1.format(max.getVolt()) + "V ");
      FrmPSCS.cpts.labStbMaxC.setText(  " " + FrmPSCS.lang.getString("Lang_MaxC") + ": " + getDecimalFormat(this.getCurrFormatDisplay()).format(getMax().getCurr()) + "A ");
      
      // init UWL slider
      int intMaxVal = (int)(max.getVolt() * this.VoltFormatSetting);//按设置精度换算为整数
      FrmPSCS.cpts.sliUVL.setMinimum(intVoltMin);
      FrmPSCS.cpts.sliUVL.setMaximum(intMaxVal);
      // Pulls the current upper-voltage position down so it never sits above the new maximum.
      if (FrmPSCS.cpts.sliUVL.getValue() > intMaxVal) FrmPSCS.cpts.sliUVL.setValue(intMaxVal);
      
      intMaxVal = (int)(max.getCurr() * this.CurrFormatSetting);//按设置精度换算为整数
      if ( FrmPSCS.cpts.sliUCL.getMaximum() <  intMaxVal)  FrmPSCS.cpts.sliUCL.setMaximum(intMaxVal);
      FrmPSCS.cpts.sliUCL.setMaximum(intMaxVal);
    
      // Spacing equals the full range, so major ticks fall only at the two ends where the label
      // table below places its min and max labels.
      FrmPSCS.cpts.sliUVL.setMajorTickSpacing(FrmPSCS.cpts.sliUVL.getMaximum() - FrmPSCS.cpts.sliUVL.getMinimum());// init voltage slider labels
      Hashtable labelTableV = new Hashtable();
      // Integer division: 10 / 10 gives 1 for the minimum label, while the max label divides as
      // float to keep fractions.
      FrmPSCS.cpts.labSetUVL_Min.setText(FrmPSCS.df0.format(intVoltMin / this.getVoltFormatSetting()));
      FrmPSCS.cpts.labSetUVL_Max.setText(FrmPSCS.df0.format(FrmPSCS.cpts.sliUVL.getMaximum()  / (float)this.getVoltFormatSetting()));
      labelTableV.put(FrmPSCS.cpts.sliUVL.getMinimum(), FrmPSCS.cpts.labSetUVL_Min);
      labelTableV.put(FrmPSCS.cpts.sliUVL.getMaximum(), FrmPSCS.cpts.labSetUVL_Max);
      FrmPSCS.cpts.sliUVL.setLabelTable(labelTableV);
      
      FrmPSCS.cpts.sliUCL.setMajorTickSpacing(FrmPSCS.cpts.sliUCL.getMaximum());// init current slider labels
      Hashtable labelTableC = new Hashtable();
      FrmPSCS.cpts.labSetUCL_Min.setText(FrmPSCS.df0.format(0));
      FrmPSCS.cpts.labSetUCL_Max.setText(FrmPSCS.df0.format(FrmPSCS.cpts.sliUCL.getMaximum()  / (float)this.getCurrFormatSetting()));
      labelTableC.put(0, FrmPSCS.cpts.labSetUCL_Min);
      labelTableC.put(FrmPSCS.cpts.sliUCL.getMaximum(), FrmPSCS.cpts.labSetUCL_Max);
      FrmPSCS.cpts.sliUCL.setLabelTable(labelTableC);
   }

   public PairVC getSetting()
   {
        return setting;
   }

   /**
    * The new setpoint is stored even when null, but the sliders move only for a non-null value and
    * only while butERun shows the localized Lang_Run text.
    */
   public void setSetting(PairVC set)
   {
      setting = set;
      if(set==null)return;    
       
      if (!FrmPSCS.cpts.butERun.getText().equals(FrmPSCS.lang.getString("Lang_Run")) || setting == null) return;

      // The cast truncates: 12.34 V at factor 10 is 123.4, giving 123.
      int intVal = (int)(setting.getVolt() * this.VoltFormatSetting);
      // Grows the slider maximum first so setValue is not cut back to the old maximum.
      if (intVal > FrmPSCS.cpts.sliVolt.getMaximum()) FrmPSCS.cpts.sliVolt.setMaximum(intVal);
      FrmPSCS.cpts.sliVolt.setValue(intVal);
      
      intVal = (int)(setting.getCurr() * this.CurrFormatSetting);
      if (intVal > FrmPSCS.cpts.sliCurr.getMaximum()) FrmPSCS.cpts.sliCurr.setMaximum(intVal);
      FrmPSCS.cpts.sliCurr.setValue(intVal);
      
   }

   public PairVC getUwl()
   {
        return uwl;
   }

   /**
    * Keeps the previous limits so each branch runs only when its own quantity changed; both the
    * old and new objects must be non-null.
    */
   public void setUwl(PairVC uwl)
   {
	   PairVC uwlTmp = this.uwl;
      this.uwl = uwl;
      if (uwlTmp.getVolt() != this.uwl.getVolt())
      {
    	  
		  int intVoltMin = (int)(this.min.getVolt() * this.getVoltFormatSetting());
    	  int intUVL =  (int)(this.uwl.getVolt() * this.getVoltFormatSetting());
    	  
	      // Lowers the set-voltage position to the new limit before the range is narrowed.
	      if (FrmPSCS.cpts.sliVolt.getValue() > intUVL) FrmPSCS.cpts.sliVolt.setValue(intUVL);
	      
	      // The set-voltage range becomes min to limit: a 1 V minimum and 30 V limit at factor 10
	      // give 10 to 300.
	      FrmPSCS.cpts.sliVolt.setMinimum(intVoltMin);
	      FrmPSCS.cpts.sliVolt.setMaximum(intUVL);
	      
	      
	      FrmPSCS.cpts.labStbUVL.setText(" " + FrmPSCS.lang.getString("Lang_UVL") + ": " + this.getDecimalFormat(this.getVoltFormatDisplay()).format(this.getUwl().getVolt()) + "V ");
	      FrmPSCS.cpts.sliUVL.setMinimum(intVoltMin);
	      // The upper-voltage slider's maximum only ever grows here, so its position can be set to
	      // the new limit.
	      if (FrmPSCS.cpts.sliUVL.getMaximum() < intUVL) FrmPSCS.cpts.sliUVL.setMaximum(intUVL);
	      FrmPSCS.cpts.sliUVL.setValue( intUVL);
	      FrmPSCS.cpts.sliVolt.setMajorTickSpacing(FrmPSCS.cpts.sliVolt.getMaximum() - FrmPSCS.cpts.sliVolt.getMinimum());
	      
	      // init ui
	      Hashtable<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();            
	      FrmPSCS.cpts.labLetSetVoltVal_Min.setText(FrmPSCS.df0.format(intVoltMin / this.getVoltFormatSetting()));
	      FrmPSCS.cpts.labLetSetVoltVal_Max.setText(FrmPSCS.df0.format(FrmPSCS.cpts.sliVolt.getMaximum() / (float)this.getVoltFormatSetting()));
	      labelTable.put(FrmPSCS.cpts.sliVolt.getMinimum(), FrmPSCS.cpts.labLetSetVoltVal_Min);
	      labelTable.put(FrmPSCS.cpts.sliVolt.getMaximum(), FrmPSCS.cpts.labLetSetVoltVal_Max);
	      FrmPSCS.cpts.sliVolt.setLabelTable(labelTable);
      }
      // The set-current range is 0 to limit times factor, for example 5 A at factor 10 gives 0 to
      // 50.
      if (uwlTmp.getCurr() != this.uwl.getCurr())
      {
    	  int intVal=(int)(this.uwl.getCurr() * this.CurrFormatSetting);
    	  if (FrmPSCS.cpts.sliCurr.getValue() > intVal) FrmPSCS.cpts.sliCurr.setValue(intVal);
          FrmPSCS.cpts.sliCurr.setMaximum(intVal);
          FrmPSCS.cpts.labStbUCL.setText(" " + FrmPSCS.lang.getString("Lang_UCL") + ": " + getDecimalFormat(getCurrFormatDisplay()).format(getUwl().getCurr()) + "A ");
          
          if (FrmPSCS.cpts.sliUCL.getMaximum() < intVal) FrmPSCS.cpts.sliUCL.setMaximum(intVal);
          FrmPSCS.cpts.sliUCL.setValue(intVal);
	      FrmPSCS.cpts.sliCurr.setMajorTickSpacing(FrmPSCS.cpts.sliCurr.getMaximum());        

          // init ui
          Hashtable<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();            
          FrmPSCS.cpts.labLetSetCurrVal_Min.setText(FrmPSCS.df0.format(0));
          FrmPSCS.cpts.labLetSetCurrVal_Max.setText(FrmPSCS.df0.format(FrmPSCS.cpts.sliCurr.getMaximum() / (float)this.getCurrFormatSetting()));
          labelTable.put(0, FrmPSCS.cpts.labLetSetCurrVal_Min);
          labelTable.put(FrmPSCS.cpts.sliCurr.getMaximum(), FrmPSCS.cpts.labLetSetCurrVal_Max);
          FrmPSCS.cpts.sliCurr.setLabelTable(labelTable);
      }
   }

public float getMaxPower()
{
	return maxPower;
}

public void setMaxPower(float constPower)
{
	this.maxPower = constPower;
}

public boolean getOutput()
{
	return output;
}

public void setOutput(boolean output)
{
	this.output = output;
}

public int getCurrFormatDisplay()
{
	return CurrFormatDisplay;
}

public void setCurrFormatDisplay(int currFormatDisplay)
{
	CurrFormatDisplay = currFormatDisplay;
}

public int getVoltFormatDisplay()
{
	return VoltFormatDisplay;
}

public void setVoltFormatDisplay(int voltFormatDisplay)
{
	VoltFormatDisplay = voltFormatDisplay;
}

public int getVoltFormatSetting()
{
	return VoltFormatSetting;
}

public void setVoltFormatSetting(int voltFormatSetting)
{
	VoltFormatSetting = voltFormatSetting;
}

public int getCurrFormatSetting()
{
	return CurrFormatSetting;
}

public void setCurrFormatSetting(int currFormatSetting)
{
	CurrFormatSetting = currFormatSetting;
}


public int getChannel()
{
	return Channel;
}

/**
 * Channel 0 sets a 16 V / 5 A maximum, 1 sets 27 V / 3 A and 2 sets 36 V / 2.2 A, each with its
 * radio button; any other value is stored but leaves buttons and maximum unchanged.
 */
public void setChannel(int channel)
{
	this.Channel = channel;
	
	
	if(Channel==0)
	{
		PanWaveFormGenerator.getInstance().rbut16.setSelected(true);
		setMax(new PairVC(16f,5f));
	}
	else if(Channel==1)
	{
		PanWaveFormGenerator.getInstance().rbut27.setSelected(true);
		setMax(new PairVC(27f,3f));
	}
	else if(Channel==2)
	{
		PanWaveFormGenerator.getInstance().rbut36.setSelected(true);
		setMax(new PairVC(36f,2.2f));
	}

}

public PairVC getMin()
{
	return min;
}

/**
 * Sliders are not refreshed; setUwl reads this minimum at its next voltage change.
 */
public void setMin(PairVC min)
{
	this.min = min;
}

}
