/*
 * Ties each slider layout, with its plus and minus buttons, to one numeric value in either the
 * Parameter or the Setting store of the application-wide GlobalVariable. A setSeekbarTypeN call
 * picks the store by dataType and reads that value's Property (minValue, maxValue, defaultValue,
 * zoom, offset, matrix). It then fills the range labels, sets the bar's step count, and attaches
 * listeners that turn a bar position back into a stored value and post it as a single-data write.
 * setSeekbarProgress later moves a bar that is already set up to the value the store now holds.
 * Parameter bars send when a drag ends, setting bars on each drag step, and both send on every
 * button tap.
 */
package com.pelvotix.gpro.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvotix.gpro.R;
import com.pelvotix.gpro.main.GlobalVariable;
import com.pelvotix.gpro.struct.Parameter;
import com.pelvotix.gpro.struct.Property;
import com.pelvotix.gpro.struct.Setting;

/**
 * Builds the four seek bar layouts (sbt1 to sbt4) and binds each to one Property of either the
 * Parameter or the Setting held by GlobalVariable. Every listener writes the new value into that
 * store and then fills page, index, type and data on the global before calling setMode(MODE_WRITE_SINGLE_DATA).
 */
public class SeekbarManager {

	/**
	 * The four type constants select which id set, sbt1_ to sbt4_, setSeekbarProgress looks up.
	 * Any value other than 1, 2 or 3 is handled there as type 4.
	 */
	public static final int SEEKBAR_TYPE1 = 1;
	public static final int SEEKBAR_TYPE2 = 2;
	public static final int SEEKBAR_TYPE3 = 3;
	public static final int SEEKBAR_TYPE4 = 4;
	
	
	/**
	 * Used only to reach the application object, which each setup call casts to GlobalVariable.
	 * The app's Application class must therefore be GlobalVariable, or every set call throws
	 * ClassCastException.
	 */
	private Context mContext = null;
	
	
	/**
	 * Only keeps the context. No view or store is touched until one of the set methods runs.
	 */
	public SeekbarManager(Context context) {
		mContext = context;
	}
	
	
	/**
	 * Type 1 layouts carry a title plus max and min captions, all given as string resource ids.
	 * Any dataType other than DATATYPE_PARA takes the settings branch. The view must hold the
	 * sbt1_ ids, or findViewById returns null and the first setText throws.
	 */
	public void setSeekbarType1(View view, int structEnumName, int dataType, int titleId, int maxTextId, int minTextId) {
		if(dataType == GlobalVariable.DATATYPE_PARA) {  // parameters
			setParameterSeekbarType1(view, structEnumName, titleId, maxTextId, minTextId);
		} else {  // settings
			setSettingSeekbarType1(view, structEnumName, titleId, maxTextId, minTextId);
		}
	}
	
	/**
	 * Type 2 layouts carry a title but no max or min captions. The dataType rule is the same as
	 * type 1: anything but DATATYPE_PARA is treated as a setting.
	 */
	public void setSeekbarType2(View view, int structEnumName, int dataType, int titleId) {
		if(dataType == GlobalVariable.DATATYPE_PARA) {  // parameters
			setParameterSeekbarType2(view, structEnumName, titleId);
		} else {  // settings
			setSettingSeekbarType2(view, structEnumName, titleId);
		}
	}
	
	/**
	 * Type 3 layouts have neither title nor captions, so only the store, the property and the
	 * sbt3_ ids are needed.
	 */
	public void setSeekbarType3(View view, int structEnumName, int dataType) {
		if(dataType == GlobalVariable.DATATYPE_PARA) {  // parameters
			setParameterSeekbarType3(view, structEnumName);
		} else {  // settings
			setSettingSeekbarType3(view, structEnumName);
		}
	}
	
	/**
	 * Type 4 layouts have max and min captions but no title.
	 */
	public void setSeekbarType4(View view, int structEnumName, int dataType, int maxTextId, int minTextId) {
		if(dataType == GlobalVariable.DATATYPE_PARA) {  // parameters
			setParameterSeekbarType4(view, structEnumName, maxTextId, minTextId);
		} else {  // settings
			setSettingSeekbarType4(view, structEnumName, maxTextId, minTextId);
		}
	}
	
	
	/**
	 * The property is looked up once, here, and captured by every listener below. Its fields are
	 * read each time an event fires, and name is kept so later set and get calls hit the same
	 * entry.
	 */
	private void setParameterSeekbarType1(View view, int structEnumName, int titleId, int maxTextId, int minTextId) {
		final int name = structEnumName;
		final GlobalVariable global = (GlobalVariable) mContext.getApplicationContext();
		final Parameter parameter = global.getParameter();
		final Property property = parameter.getProperty(structEnumName);
		
		TextView title = (TextView) view.findViewById(R.id.sbt1_title);
		TextView maxText = (TextView) view.findViewById(R.id.sbt1_max_text);
		TextView minText = (TextView) view.findViewById(R.id.sbt1_min_text);
		// These setText calls take the int as a string resource id, not as a number to print.
		title.setText(titleId);
		maxText.setText(maxTextId);
		minText.setText(minTextId);
		
		TextView maxValue = (TextView) view.findViewById(R.id.sbt1_max_value);
		TextView minValue = (TextView) view.findViewById(R.id.sbt1_min_value);
		TextView defaultValue = (TextView) view.findViewById(R.id.sbt1_default_value);
		// Labels are the raw limits divided by zoom and truncated toward zero, with offset left
		// in. For example, maxValue 100 with zoom 2 shows 50, and a defaultValue of 7 with zoom 2
		// shows 3.
		maxValue.setText(String.valueOf((int)(property.maxValue / property.zoom)));
		minValue.setText(String.valueOf((int)(property.minValue / property.zoom)));
		defaultValue.setText(String.valueOf((int)(property.defaultValue / property.zoom)));
		
		final SeekBar valueBar = (SeekBar) view.findViewById(R.id.sbt1_seekbar);
		final TextView valueView = (TextView) view.findViewById(R.id.sbt1_value);
		
		// Progress runs from 0 to the number of whole zoom steps in the range. With maxValue 100,
		// minValue 10 and zoom 2 that is 45. A range of 91 gives 45.5, truncated to 45, which
		// drops the partial last step.
		valueBar.setMax((int)((property.maxValue - property.minValue) / property.zoom));
		
		// For parameters only onStopTrackingTouch sends. onProgressChanged just relabels, and it
		// also fires with fromUser false when a button or setSeekbarProgress calls setProgress, so
		// the label follows those moves too.
		valueBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// With minValue 10 and zoom 2, progress 0 shows 5 and progress 5 shows 10.
				int value = progress + (int)(property.minValue / property.zoom);
				valueView.setText(String.valueOf(value));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = seekBar.getProgress();
				// Turns the slider step back into the stored unit. For example, with zoom 2,
				// minValue 10 and offset 0, progress 5 gives 5 * 2 + 10 + 0 = 20.
				float data = progress * property.zoom + property.minValue + property.offset;
				// The store is written first, then read back through get for setSingleData. What
				// goes out is whatever the store holds after set, not the local data.
				parameter.set(name, data);
				// matrix[0] is used as the settings page and matrix[1] as the data index for the
				// outgoing write.
				global.setSettingPage(property.matrix[0]);
				global.setDataIndex(property.matrix[1]);
				global.setDataType(GlobalVariable.DATATYPE_PARA);
				global.setSingleData(parameter.get(name));
				global.setMode(GlobalVariable.MODE_WRITE_SINGLE_DATA);
			}
			
		});
		
		
		Button btnPlus = (Button) view.findViewById(R.id.sbt1_plus);
		Button btnMinus = (Button) view.findViewById(R.id.sbt1_minus);
		
		btnPlus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// SeekBar.setProgress clamps to the range 0 to max. A tap at the top therefore
				// leaves progress unchanged but still stores and sends the current value again.
				// When progress does change, setProgress fires onProgressChanged with fromUser
				// false, which refreshes the label.
				valueBar.setProgress(valueBar.getProgress() + 1);
				int progress = valueBar.getProgress();
				// The button path adds offset to the stored value, as the drag path above does.
				float data = progress * property.zoom + property.minValue + property.offset;
				parameter.set(name, data);
				global.setSettingPage(property.matrix[0]);
				global.setDataIndex(property.matrix[1]);
				global.setDataType(GlobalVariable.DATATYPE_PARA);
				global.setSingleData(parameter.get(name));
				global.setMode(GlobalVariable.MODE_WRITE_SINGLE_DATA);
			}
		});
		
		btnMinus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// At progress 0 the clamp keeps the bar at 0, and this tap resends the value for
				// progress 0, which is minValue plus offset.
				valueBar.setProgress(valueBar.getProgress() - 1);
				int progress = valueBar.getProgress();
				float data = progress * property.zoom + property.minValue + property.offset;
				parameter.set(name, data);
				global.setSettingPage(property.matrix[0]);
				global.setDataIndex(property.matrix[1]);
				global.setDataType(GlobalVariable.DATATYPE_PARA);
				global.setSingleData(parameter.get(name));
				global.setMode(GlobalVariable.MODE_WRITE_SINGLE_DATA);
			}
		});
	}
	
	/**
	 * Settings show every number as a percent with offset taken out before dividing by zoom. The
	 * write path stores progress times zoom plus minValue, without adding offset.
	 */
	private void setSettingSeekbarType1(View view, int structEnumName, int titleId, int maxTextId, int minTextId) {
		final int name = structEnumName;
		final GlobalVariable global = (GlobalVariable) mContext.getApplicationContext();
		final Setting setting = global.getSetting();
		final Property property = setting.getProperty(structEnumName);
		
		TextView title = (TextView) view.findViewById(R.id.sbt1_title);
		TextView maxText = (TextView) view.findViewById(R.id.sbt1_max_text);
		TextView minText = (TextView) view.findViewById(R.id.sbt1_min_text);
		title.setText(titleId);
		maxText.setText(maxTextId);
		minText.setText(minTextId);
		
		TextView maxValue = (TextView) view.findViewById(R.id.sbt1_max_value);
		TextView minValue = (TextView) view.findViewById(R.id.sbt1_min_value);
		TextView defaultValue = (TextView) view.findViewById(R.id.sbt1_default_value);
		// With maxValue 60, offset 10 and zoom 0.5, the max label is (60 - 10) / 0.5 = 100%.
		maxValue.setText(String.valueOf((int)((property.maxValue - property.offset) / property.zoom)) + "%");
		minValue.setText(String.valueOf((int)((property.minValue - property.offset) / property.zoom)) + "%");
		defaultValue.setText(String.valueOf((int)((property.defaultValue - property.offset) / property.zoom)) + "%");
		
		final SeekBar valueBar = (SeekBar) view.findViewById(R.id.sbt1_seekbar);
		final TextView valueView = (TextView) view.findViewById(R.id.sbt1_value);
		
		// Uses the same step count as the parameter bars. Offset cancels out of maxValue minus
		// minValue.
		valueBar.setMax((int)((property.maxValue - property.minValue) / property.zoom));
		
		valueBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// With minValue 20, offset 10 and zoom 0.5, progress 4 shows 4 + 20 = 24%.
				int value = progress + (int)((property.minValue - property.offset) / property.zoom);
				valueView.setText(String.valueOf(value) + "%");
				// The fromUser guard matters because button taps and setSeekbarProgress also reach
				// here through setProgress with fromUser false. Without it, a button tap would
				// send twice, and loading a value into the bar would post a write of the value
				// just read.
				if(fromUser) {
					// Settings are sent on every drag step, while parameters wait for
					// onStopTrackingTouch. Dragging therefore calls setMode(MODE_WRITE_SINGLE_DATA) once per step.
					float data = progress * property.zoom + property.minValue;
					setting.set(name, data);
					global.setSettingPage(property.matrix[0]);
					global.setDataIndex(property.matrix[1]);
					global.setDataType(GlobalVariable.DATATYPE_SET);
					global.setSingleData(setting.get(name));
					global.setMode(GlobalVariable.MODE_WRITE_SINGLE_DATA);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			// Left empty because each drag step has already stored and sent its value.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
		});
		
		
		Button btnPlus = (Button) view.findViewById(R.id.sbt1_plus);
		Button btnMinus = (Button) view.findViewById(R.id.sbt1_minus);
		
		btnPlus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The setProgress call above reaches onProgressChanged with fromUser false, so
				// that listener only relabels. This handler is the one that stores and sends the
				// stepped value.
				valueBar.setProgress(valueBar.getProgress() + 1);
				int progress = valueBar.getProgress();
				float data = progress * property.zoom + property.minValue;
				setting.set(name, data);
				global.setSettingPage(property.matrix[0]);
				global.setDataIndex(property.matrix[1]);
				global.setDataType(GlobalVariable.DATATYPE_SET);
				global.setSingleData(setting.get(name));
				global.setMode(GlobalVariable.MODE_WRITE_SINGLE_DATA);
			}
		});
		
		btnMinus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// At progress 0 the bar stays at 0, and the value for progress 0, which is
				// minValue, is resent.
				valueBar.setProgress(valueBar.getProgress() - 1);
				int progress = valueBar.getProgress();
				float data = progress * property.zoom + property.minValue;
				setting.set(name, data);
				global.setSettingPage(property.matrix[0]);
				global.setDataIndex(property.matrix[1]);
				global.setDataType(GlobalVariable.DATATYPE_SET);
				global.setSingleData(setting.get(name));
				global.setMode(GlobalVariable.MODE_WRITE_SINGLE_DATA);
			}
		});
	}
	
	/**
	 * Same behaviour as the type 1 parameter bar, using sbt2_ ids and with no caption texts to
	 * fill.
	 */
	private void setParameterSeekbarType2(View view, int structEnumName, int titleId) {
		final int name = structEnumName;
		final GlobalVariable global = (GlobalVariable) mContext.getApplicationContext();
		final Parameter parameter = global.getParameter();
		final Property property = parameter.getProperty(structEnumName);
		
		TextView title = (TextView) view.findViewById(R.id.sbt2_title);
		title.setText(titleId);
		
		TextView maxValue = (TextView) view.findViewById(R.id.sbt2_max_value);
		TextView minValue = (TextView) view.findViewById(R.id.sbt2_min_value);
		TextView defaultValue = (TextView) view.findViewById(R.id.sbt2_default_value);
		maxValue.setText(String.valueOf((int)(property.maxValue / property.zoom)));
		minValue.setText(String.valueOf((int)(property.minValue / property.zoom)));
		defaultValue.setText(String.valueOf((int)(property.defaultValue / property.zoom)));
		
		final SeekBar valueBar = (SeekBar) view.findViewById(R.id.sbt2_seekbar);
		final TextView valueView = (TextView) view.findViewById(R.id.sbt2_value);
		
		// With maxValue 50, minValue 0 and zoom 5, the bar gets 10 steps.
		valueBar.setMax((int)((property.maxValue - property.minValue) / property.zoom));
		
		valueBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int value = progress + (int)(property.minValue / property.zoom);
				valueView.setText(String.valueOf(value));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = seekBar.getProgress();
				// With zoom 5, minValue 0 and offset 3, progress 2 stores 13.
				float data = progress * property.zoom + property.minValue + property.offset;
				parameter.set(name, data);
				global.setSettingPage(property.matrix[0]);
				global.setDataIndex(property.matrix[1]);
				global.setDataType(GlobalVariable.DATATYPE_PARA);
				global.setSingleData(parameter.get(name));
				global.setMode(GlobalVariable.MODE_WRITE_SINGLE_DATA);
			}
			
		});
		
		
		Button btnPlus = (Button) view.findViewById(R.id.sbt2_plus);
		Button btnMinus = (Button) view.findViewById(R.id.sbt2_minus);
		
		// Plus and minus send at once on each tap, unlike dragging, which waits for release.
		btnPlus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				valueBar.setProgress(valueBar.getProgress() + 1);
				int progress = valueBar.getProgress();
				float data = progress * property.zoom + property.minValue + property.offset;
				parameter.set(name, data);
				global.setSettingPage(property.matrix[0]);
				global.setDataIndex(property.matrix[1]);
				global.setDataType(GlobalVariable.DATATYPE_PARA);
				global.setSingleData(parameter.get(name));
				global.setMode(GlobalVariable.MODE_WRITE_SINGLE_DATA);
			}
		});
		
		btnMinus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				valueBar.setProgress(valueBar.getProgress() - 1);
				int progress = valueBar.getProgress();
				float data = progress * property.zoom + property.minValue + property.offset;
				parameter.set(name, data);
				global.setSettingPage(property.matrix[0]);
				global.setDataIndex(property.matrix[1]);
				global.setDataType(GlobalVariable.DATATYPE_PARA);
				global.setSingleData(parameter.get(name));
				global.setMode(GlobalVariable.MODE_WRITE_SINGLE_DATA);
			}
		});
	}
	
	/**
	 * Same behaviour as the type 1 setting bar, using sbt2_ ids, percent labels and per-step
	 * sending while dragging.
	 */
	private void setSettingSeekbarType2(View view, int structEnumName, int titleId) {
		final int name = structEnumName;
		final GlobalVariable global = (GlobalVariable) mContext.getApplicationContext();
		final Setting setting = global.getSetting();
		final Property property = setting.getProperty(structEnumName);
		
		TextView title = (TextView) view.findViewById(R.id.sbt2_title);
		title.setText(titleId);
		
		TextView maxValue = (TextView) view.findViewById(R.id.sbt2_max_value);
		TextView minValue = (TextView) view.findViewById(R.id.sbt2_min_value);
		TextView defaultValue = (TextView) view.findViewById(R.id.sbt2_default_value);
		maxValue.setText(String.valueOf((int)((property.maxValue - property.offset) / property.zoom)) + "%");
		minValue.setText(String.valueOf((int)((property.minValue - property.offset) / property.zoom)) + "%");
		defaultValue.setText(String.valueOf((int)((property.defaultValue - property.offset) / property.zoom)) + "%");
		
		final SeekBar valueBar = (SeekBar) view.findViewById(R.id.sbt2_seekbar);
		final TextView valueView = (TextView) view.findViewById(R.id.sbt2_value);
		
		valueBar.setMax((int)((property.maxValue - property.minValue) / property.zoom));
		
		valueBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The label adds the percent of minValue to progress. With minValue 0, offset 0
				// and zoom 1, progress 30 shows 30%.
				int value = progress + (int)((property.minValue - property.offset) / property.zoom);
				valueView.setText(String.valueOf(value) + "%");
				// Only real drags send here. Programmatic moves are sent by the button handlers or
				// not sent at all.
				if(fromUser) {
					float data = progress * property.zoom + property.minValue;
					setting.set(name, data);
					global.setSettingPage(property.matrix[0]);
					global.setDataIndex(property.matrix[1]);
					global.setDataType(GlobalVariable.DATATYPE_SET);
					global.setSingleData(setting.get(name));
					global.setMode(GlobalVariable.MODE_WRITE_SINGLE_DATA);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
		});
		
		
		Button btnPlus = (Button) view.findViewById(R.id.sbt2_plus);
		Button btnMinus = (Button) view.findViewById(R.id.sbt2_minus);
		
		btnPlus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// If progress was already at max, it stays there and the same stored value is sent
				// again.
				valueBar.setProgress(valueBar.getProgress() + 1);
				int progress = valueBar.getProgress();
				float data = progress * property.zoom + property.minValue;
				setting.set(name, data);
				global.setSettingPage(property.matrix[0]);
				global.setDataIndex(property.matrix[1]);
				global.setDataType(GlobalVariable.DATATYPE_SET);
				global.setSingleData(setting.get(name));
				global.setMode(GlobalVariable.MODE_WRITE_SINGLE_DATA);
			}
		});
		
		btnMinus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				valueBar.setProgress(valueBar.getProgress() - 1);
				int progress = valueBar.getProgress();
				float data = progress * property.zoom + property.minValue;
				setting.set(name, data);
				global.setSettingPage(property.matrix[0]);
				global.setDataIndex(property.matrix[1]);
				global.setDataType(GlobalVariable.DATATYPE_SET);
				global.setSingleData(setting.get(name));
				global.setMode(GlobalVariable.MODE_WRITE_SINGLE_DATA);
			}
		});
	}
	
	/**
	 * Type 3 parameter bar: no title or captions, otherwise the same as the type 1 parameter flow
	 * over the sbt3_ ids.
	 */
	private void setParameterSeekbarType3(View view, int structEnumName) {
		final int name = structEnumName;
		final GlobalVariable global = (GlobalVariable) mContext.getApplicationContext();
		final Parameter parameter = global.getParameter();
		final Property property = parameter.getProperty(structEnumName);
		
		TextView maxValue = (TextView) view.findViewById(R.id.sbt3_max_value);
		TextView minValue = (TextView) view.findViewById(R.id.sbt3_min_value);
		TextView defaultValue = (TextView) view.findViewById(R.id.sbt3_default_value);
		maxValue.setText(String.valueOf((int)(property.maxValue / property.zoom)));
		minValue.setText(String.valueOf((int)(property.minValue / property.zoom)));
		defaultValue.setText(String.valueOf((int)(property.defaultValue / property.zoom)));
		
		final SeekBar valueBar = (SeekBar) view.findViewById(R.id.sbt3_seekbar);
		final TextView valueView = (TextView) view.findViewById(R.id.sbt3_value);
		
		// A zoom that does not divide the range evenly truncates the step count, so the top of the
		// bar can sit below maxValue.
		valueBar.setMax((int)((property.maxValue - property.minValue) / property.zoom));
		
		valueBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int value = progress + (int)(property.minValue / property.zoom);
				valueView.setText(String.valueOf(value));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = seekBar.getProgress();
				// As in the other parameter bars, the stored value is progress times zoom plus
				// minValue plus offset.
				float data = progress * property.zoom + property.minValue + property.offset;
				parameter.set(name, data);
				global.setSettingPage(property.matrix[0]);
				global.setDataIndex(property.matrix[1]);
				global.setDataType(GlobalVariable.DATATYPE_PARA);
				global.setSingleData(parameter.get(name));
				global.setMode(GlobalVariable.MODE_WRITE_SINGLE_DATA);
			}
			
		});
		
		
		Button btnPlus = (Button) view.findViewById(R.id.sbt3_plus);
		Button btnMinus = (Button) view.findViewById(R.id.sbt3_minus);
		
		btnPlus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap moves exactly one bar step, which is zoom in stored units.
				valueBar.setProgress(valueBar.getProgress() + 1);
				int progress = valueBar.getProgress();
				float data = progress * property.zoom + property.minValue + property.offset;
				parameter.set(name, data);
				global.setSettingPage(property.matrix[0]);
				global.setDataIndex(property.matrix[1]);
				global.setDataType(GlobalVariable.DATATYPE_PARA);
				global.setSingleData(parameter.get(name));
				global.setMode(GlobalVariable.MODE_WRITE_SINGLE_DATA);
			}
		});
		
		btnMinus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				valueBar.setProgress(valueBar.getProgress() - 1);
				int progress = valueBar.getProgress();
				float data = progress * property.zoom + property.minValue + property.offset;
				parameter.set(name, data);
				global.setSettingPage(property.matrix[0]);
				global.setDataIndex(property.matrix[1]);
				global.setDataType(GlobalVariable.DATATYPE_PARA);
				global.setSingleData(parameter.get(name));
				global.setMode(GlobalVariable.MODE_WRITE_SINGLE_DATA);
			}
		});
	}
	
	/**
	 * Type 3 setting bar: percent labels only, with no title or captions, over the sbt3_ ids.
	 */
	private void setSettingSeekbarType3(View view, int structEnumName) {
		final int name = structEnumName;
		final GlobalVariable global = (GlobalVariable) mContext.getApplicationContext();
		final Setting setting = global.getSetting();
		final Property property = setting.getProperty(structEnumName);
		
		TextView maxValue = (TextView) view.findViewById(R.id.sbt3_max_value);
		TextView minValue = (TextView) view.findViewById(R.id.sbt3_min_value);
		TextView defaultValue = (TextView) view.findViewById(R.id.sbt3_default_value);
		maxValue.setText(String.valueOf((int)((property.maxValue - property.offset) / property.zoom)) + "%");
		minValue.setText(String.valueOf((int)((property.minValue - property.offset) / property.zoom)) + "%");
		defaultValue.setText(String.valueOf((int)((property.defaultValue - property.offset) / property.zoom)) + "%");
		
		final SeekBar valueBar = (SeekBar) view.findViewById(R.id.sbt3_seekbar);
		final TextView valueView = (TextView) view.findViewById(R.id.sbt3_value);
		
		valueBar.setMax((int)((property.maxValue - property.minValue) / property.zoom));
		
		valueBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int value = progress + (int)((property.minValue - property.offset) / property.zoom);
				valueView.setText(String.valueOf(value) + "%");
				// setProgress calls from the buttons below land here with fromUser false and are
				// skipped, so each tap sends once.
				if(fromUser) {
					float data = progress * property.zoom + property.minValue;
					setting.set(name, data);
					global.setSettingPage(property.matrix[0]);
					global.setDataIndex(property.matrix[1]);
					global.setDataType(GlobalVariable.DATATYPE_SET);
					global.setSingleData(setting.get(name));
					global.setMode(GlobalVariable.MODE_WRITE_SINGLE_DATA);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
		});
		
		
		Button btnPlus = (Button) view.findViewById(R.id.sbt3_plus);
		Button btnMinus = (Button) view.findViewById(R.id.sbt3_minus);
		
		btnPlus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				valueBar.setProgress(valueBar.getProgress() + 1);
				int progress = valueBar.getProgress();
				// Offset is not added on this path. A percent is recovered later by subtracting
				// offset from the stored value.
				float data = progress * property.zoom + property.minValue;
				setting.set(name, data);
				global.setSettingPage(property.matrix[0]);
				global.setDataIndex(property.matrix[1]);
				global.setDataType(GlobalVariable.DATATYPE_SET);
				global.setSingleData(setting.get(name));
				global.setMode(GlobalVariable.MODE_WRITE_SINGLE_DATA);
			}
		});
		
		btnMinus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				valueBar.setProgress(valueBar.getProgress() - 1);
				int progress = valueBar.getProgress();
				float data = progress * property.zoom + property.minValue;
				setting.set(name, data);
				global.setSettingPage(property.matrix[0]);
				global.setDataIndex(property.matrix[1]);
				global.setDataType(GlobalVariable.DATATYPE_SET);
				global.setSingleData(setting.get(name));
				global.setMode(GlobalVariable.MODE_WRITE_SINGLE_DATA);
			}
		});
	}
	
	/**
	 * Type 4 parameter bar: max and min captions but no title, otherwise as the type 1 parameter
	 * bar over sbt4_ ids.
	 */
	private void setParameterSeekbarType4(View view, int structEnumName, int maxTextId, int minTextId) {
		final int name = structEnumName;
		final GlobalVariable global = (GlobalVariable) mContext.getApplicationContext();
		final Parameter parameter = global.getParameter();
		final Property property = parameter.getProperty(structEnumName);
		
		TextView maxText = (TextView) view.findViewById(R.id.sbt4_max_text);
		TextView minText = (TextView) view.findViewById(R.id.sbt4_min_text);
		maxText.setText(maxTextId);
		minText.setText(minTextId);
		
		TextView maxValue = (TextView) view.findViewById(R.id.sbt4_max_value);
		TextView minValue = (TextView) view.findViewById(R.id.sbt4_min_value);
		TextView defaultValue = (TextView) view.findViewById(R.id.sbt4_default_value);
		// Integer labels from truncation. A maxValue of 99 with zoom 10 shows 9.
		maxValue.setText(String.valueOf((int)(property.maxValue / property.zoom)));
		minValue.setText(String.valueOf((int)(property.minValue / property.zoom)));
		defaultValue.setText(String.valueOf((int)(property.defaultValue / property.zoom)));
		
		final SeekBar valueBar = (SeekBar) view.findViewById(R.id.sbt4_seekbar);
		final TextView valueView = (TextView) view.findViewById(R.id.sbt4_value);
		
		valueBar.setMax((int)((property.maxValue - property.minValue) / property.zoom));
		
		valueBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int value = progress + (int)(property.minValue / property.zoom);
				valueView.setText(String.valueOf(value));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = seekBar.getProgress();
				// Read from getProgress at release, so only the final position of the drag is
				// stored and sent.
				float data = progress * property.zoom + property.minValue + property.offset;
				parameter.set(name, data);
				global.setSettingPage(property.matrix[0]);
				global.setDataIndex(property.matrix[1]);
				global.setDataType(GlobalVariable.DATATYPE_PARA);
				global.setSingleData(parameter.get(name));
				global.setMode(GlobalVariable.MODE_WRITE_SINGLE_DATA);
			}
			
		});
		
		
		Button btnPlus = (Button) view.findViewById(R.id.sbt4_plus);
		Button btnMinus = (Button) view.findViewById(R.id.sbt4_minus);
		
		btnPlus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// At max, the clamp leaves progress as is, and the unchanged value is sent again.
				valueBar.setProgress(valueBar.getProgress() + 1);
				int progress = valueBar.getProgress();
				float data = progress * property.zoom + property.minValue + property.offset;
				parameter.set(name, data);
				global.setSettingPage(property.matrix[0]);
				global.setDataIndex(property.matrix[1]);
				global.setDataType(GlobalVariable.DATATYPE_PARA);
				global.setSingleData(parameter.get(name));
				global.setMode(GlobalVariable.MODE_WRITE_SINGLE_DATA);
			}
		});
		
		btnMinus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				valueBar.setProgress(valueBar.getProgress() - 1);
				int progress = valueBar.getProgress();
				float data = progress * property.zoom + property.minValue + property.offset;
				parameter.set(name, data);
				global.setSettingPage(property.matrix[0]);
				global.setDataIndex(property.matrix[1]);
				global.setDataType(GlobalVariable.DATATYPE_PARA);
				global.setSingleData(parameter.get(name));
				global.setMode(GlobalVariable.MODE_WRITE_SINGLE_DATA);
			}
		});
	}
	
	/**
	 * Type 4 setting bar: captions but no title, with percent labels and sending on each drag
	 * step.
	 */
	private void setSettingSeekbarType4(View view, int structEnumName, int maxTextId, int minTextId) {
		final int name = structEnumName;
		final GlobalVariable global = (GlobalVariable) mContext.getApplicationContext();
		final Setting setting = global.getSetting();
		final Property property = setting.getProperty(structEnumName);
		
		TextView maxText = (TextView) view.findViewById(R.id.sbt4_max_text);
		TextView minText = (TextView) view.findViewById(R.id.sbt4_min_text);
		maxText.setText(maxTextId);
		minText.setText(minTextId);
		
		TextView maxValue = (TextView) view.findViewById(R.id.sbt4_max_value);
		TextView minValue = (TextView) view.findViewById(R.id.sbt4_min_value);
		TextView defaultValue = (TextView) view.findViewById(R.id.sbt4_default_value);
		maxValue.setText(String.valueOf((int)((property.maxValue - property.offset) / property.zoom)) + "%");
		minValue.setText(String.valueOf((int)((property.minValue - property.offset) / property.zoom)) + "%");
		defaultValue.setText(String.valueOf((int)((property.defaultValue - property.offset) / property.zoom)) + "%");
		
		final SeekBar valueBar = (SeekBar) view.findViewById(R.id.sbt4_seekbar);
		final TextView valueView = (TextView) view.findViewById(R.id.sbt4_value);
		
		valueBar.setMax((int)((property.maxValue - property.minValue) / property.zoom));
		
		valueBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Truncating the minValue percent means that with minValue 5, offset 0 and zoom 2
				// the base is 2, and progress 1 shows 3%.
				int value = progress + (int)((property.minValue - property.offset) / property.zoom);
				valueView.setText(String.valueOf(value) + "%");
				if(fromUser) {
					// With zoom 2 and minValue 5, progress 1 stores 7.
					float data = progress * property.zoom + property.minValue;
					setting.set(name, data);
					global.setSettingPage(property.matrix[0]);
					global.setDataIndex(property.matrix[1]);
					global.setDataType(GlobalVariable.DATATYPE_SET);
					global.setSingleData(setting.get(name));
					global.setMode(GlobalVariable.MODE_WRITE_SINGLE_DATA);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
		});
		
		
		Button btnPlus = (Button) view.findViewById(R.id.sbt4_plus);
		Button btnMinus = (Button) view.findViewById(R.id.sbt4_minus);
		
		btnPlus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap is a single bar step, so the stored value changes by zoom unless the bar
				// is already at its max.
				valueBar.setProgress(valueBar.getProgress() + 1);
				int progress = valueBar.getProgress();
				float data = progress * property.zoom + property.minValue;
				setting.set(name, data);
				global.setSettingPage(property.matrix[0]);
				global.setDataIndex(property.matrix[1]);
				global.setDataType(GlobalVariable.DATATYPE_SET);
				global.setSingleData(setting.get(name));
				global.setMode(GlobalVariable.MODE_WRITE_SINGLE_DATA);
			}
		});
		
		btnMinus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				valueBar.setProgress(valueBar.getProgress() - 1);
				int progress = valueBar.getProgress();
				float data = progress * property.zoom + property.minValue;
				setting.set(name, data);
				global.setSettingPage(property.matrix[0]);
				global.setDataIndex(property.matrix[1]);
				global.setDataType(GlobalVariable.DATATYPE_SET);
				global.setSingleData(setting.get(name));
				global.setMode(GlobalVariable.MODE_WRITE_SINGLE_DATA);
			}
		});
	}
	
	
	/**
	 * Call this after the matching setSeekbarTypeN on the same view with the same type.
	 * setProgress clamps against the bar's current max, so before setMax the layout's max, or
	 * ProgressBar's default of 100, applies. Any dataType other than DATATYPE_PARA reads from the
	 * setting store.
	 */
	public void setSeekbarProgress(View view, int structEnumName, int dataType, int seekbarType) {
		if(dataType == GlobalVariable.DATATYPE_PARA) {  // parameters
			setParameterSeekbarProgress(view, structEnumName, seekbarType);
		} else {  // settings
			setSettingSeekbarProgress(view, structEnumName, seekbarType);
		}
	}
	
	
	/**
	 * Reads the stored parameter, then writes both the value label and the bar position. Both use
	 * truncating int casts.
	 */
	private void setParameterSeekbarProgress(View view, int structEnumName, int seekbarType) {
		GlobalVariable global = (GlobalVariable) mContext.getApplicationContext();
		final Parameter parameter = global.getParameter();
		final Property property = parameter.getProperty(structEnumName);
		
		SeekBar valueBar;
		TextView valueView;
		if(seekbarType == SEEKBAR_TYPE1) {
			valueBar = (SeekBar) view.findViewById(R.id.sbt1_seekbar);
			valueView = (TextView) view.findViewById(R.id.sbt1_value);
		} else if(seekbarType == SEEKBAR_TYPE2) {
			valueBar = (SeekBar) view.findViewById(R.id.sbt2_seekbar);
			valueView = (TextView) view.findViewById(R.id.sbt2_value);
		} else if(seekbarType == SEEKBAR_TYPE3) {
			valueBar = (SeekBar) view.findViewById(R.id.sbt3_seekbar);
			valueView = (TextView) view.findViewById(R.id.sbt3_value);
		} else {  // SEEKBAR_TYPE4
			valueBar = (SeekBar) view.findViewById(R.id.sbt4_seekbar);
			valueView = (TextView) view.findViewById(R.id.sbt4_value);
		}

		float value = parameter.get(structEnumName);
		// With offset 0 and zoom 2, a stored 20 shows 10.
		valueView.setText(String.valueOf((int)((value - property.offset) / property.zoom)));
		// With minValue 10, offset 0 and zoom 2, a stored 20 gives progress 5. If the listener is
		// attached and progress changes, onProgressChanged fires with fromUser false and rewrites
		// the label with its own formula. The text set on the line above stays only when progress
		// is unchanged.
		valueBar.setProgress((int)((value - property.offset - property.minValue) / property.zoom));
	}
	
	/**
	 * Like the parameter version, but it rounds instead of truncating and appends a percent sign.
	 * Values reach the bar through setProgress, so the setting listener's fromUser guard keeps
	 * this from sending a write.
	 */
	private void setSettingSeekbarProgress(View view, int structEnumName, int seekbarType) {
		GlobalVariable global = (GlobalVariable) mContext.getApplicationContext();
		final Setting setting = global.getSetting();
		final Property property = setting.getProperty(structEnumName);
		
		SeekBar valueBar;
		TextView valueView;
		if(seekbarType == SEEKBAR_TYPE1) {
			valueBar = (SeekBar) view.findViewById(R.id.sbt1_seekbar);
			valueView = (TextView) view.findViewById(R.id.sbt1_value);
		} else if(seekbarType == SEEKBAR_TYPE2) {
			valueBar = (SeekBar) view.findViewById(R.id.sbt2_seekbar);
			valueView = (TextView) view.findViewById(R.id.sbt2_value);
		} else if(seekbarType == SEEKBAR_TYPE3) {
			valueBar = (SeekBar) view.findViewById(R.id.sbt3_seekbar);
			valueView = (TextView) view.findViewById(R.id.sbt3_value);
		} else {  // SEEKBAR_TYPE4
			valueBar = (SeekBar) view.findViewById(R.id.sbt4_seekbar);
			valueView = (TextView) view.findViewById(R.id.sbt4_value);
		}

		
		float value = setting.get(structEnumName);
		// Rounds instead of truncating, so a stored float that lands just under a whole step still
		// shows the intended percent. For example, with offset 0 and zoom 0.1, a stored 1.3 divides
		// to 12.999999 and would otherwise show 12%.
		valueView.setText(String.valueOf(round((value - property.offset) / property.zoom)) + "%");
		// value is reused to hold the bar position. With minValue 20 and zoom 0.5, a stored 22
		// gives 4.
		value = (value - property.minValue) / property.zoom;
		// A stored value outside minValue to maxValue gives a position outside 0 to max, which
		// setProgress clamps to the nearest end.
		valueBar.setProgress(round(value));
	}
	
	
	/**
	 * Rounds half away from zero: 2.5 gives 3, 2.4 gives 2, -2.5 gives -3 and -2.4 gives -2.
	 */
	private int round(float value) {
		int ans;
		// The int cast truncates toward zero, so adding 0.5 first turns 2.6 into 3.1 and then 3,
		// but turns 2.4 into 2.9 and then 2.
		if(value > 0)
			ans = (int)(value + 0.5);
		else if(value < 0)
			ans = (int)(value - 0.5);
		else
			ans = (int)(value);
		
		// Exactly zero takes the third branch and returns 0.
		return ans;
	}
	
	
}
