/*
 * Builds a full-screen newspaper reader view with three parts: a top bar holding back, plate-name
 * and volume-name buttons; a WebView page area with a bar-toggle button; and a bottom bar with
 * previous/next buttons and a seek bar whose progress is the plate index. Taps and drags are
 * forwarded to the host's ContentDelegate and UIDelegate. The bars, the two picker dialogs and the
 * seek-bar listener share plateNames, volumeNames and currentProgress so the labels stay in step.
 * Pages in the WebView call back through a JavaScript bridge that either opens an article screen
 * or starts a hot-region task. Callers should set names, paper id and plate before the user
 * interacts, because the handlers read them.
 */
package com.belnetia.android.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.belnetia.android.ContentActivity;
import com.belnetia.android.R;
import com.belnetia.android.WelcomeActivity;
import com.belnetia.android.adapters.NameDialogListAdapter;
import com.belnetia.android.app.BaseActivity;
import com.belnetia.android.preferences.Preferences;
import com.belnetia.android.service_aidl_beans.Plate;
import com.belnetia.android.service_aidl_beans.Volumel;
import com.belnetia.android.tasks.newspaper.LinkHotRegionTask;
import com.belnetia.android.tasks.newspaper.LoadHotRegionTask;
import com.belnetia.common.RequestURLProvider;
import com.belnetia.common.connection.AppNet;
import com.belnetia.common.log.Logger;
import com.belnetia.common.utils.Global;
import com.belnetia.common.utils.Helpers;
import com.belnetia.common.utils.Resolution;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class ContentDisplyer extends RelativeLayout {

	private static final String SPERATOR = "/";
	
	private TextView alert;
	private RelativeLayout displayLayout;
	private WebView displayer;
	private ImageButton scale;
	private boolean isShowing = true;
	private boolean isLocked = true;
	private ImageButton plus, minus, back, lock;
	private SeekBar seekBar;
	private TextView name, version;
	/**
	 * Views drawn by onDraw on top of the layout, in list order.
	 */
	private List<View> childrens = new ArrayList<View>();
	private LinearLayout titleLayout, footLayout;
	private UIDelegate uiDelegate;
	private ContentDelegate contentDelegate;
	private PopupWindow summaryWindow;
	private LinearLayout summaryContent;
	private TextView summaryTitle;
	private TextView currentPage;
	private TextView totalPage;
	private TextView[] summary;
	/**
	 * Last seek-bar progress that was reported to the delegate. The stop-tracking listener
	 * compares against it so that a drag ending where it began fires no callback.
	 */
	private int currentProgress = 0;
	private int currentVersion = 0;
	private List<String> plateNames;
	private List<String> volumeNames;
	private String paperId;
	private List<Integer> magics;
	private Dialog plateDialog, volumeDialog;
	private Plate plate;
	private Volumel volumel;
	/**
	 * Coordinates stored by setX/setY and handed to LoadHotRegionTask by the JavaScript bridge.
	 */
	private float x, y;
	private String paperName = null;
	private String url = null;
	private Context context;
	private LayoutInflater inflater;

	/**
	 * Picker for plates. Choosing a row moves the seek bar to that index, so the plate list and
	 * the seek-bar positions must stay index-aligned.
	 */
	private class PlateNameDialog extends Dialog {
		private List<String> names;
		private List<Integer> magics;
		private TextView name;
		private SeekBar seekBar;
		private ContentDelegate contentDelegate;

		/**
		 * Only the six-argument constructor fills names, magics, name, seekBar and
		 * contentDelegate, which this method and the click handler read.
		 */
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			LinearLayout layout = new LinearLayout(getContext());
			setContentView(layout);
			ListView list = new ListView(getContext());
			list.setBackgroundColor(Color.WHITE);
			list.setDivider(new ColorDrawable(Color.BLACK));
			list.setDividerHeight(1);
			layout.addView(list, LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			list.setAdapter(new NameDialogListAdapter(getContext(), names,
					magics));
			list.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					name.setText(names.get(position).toString());
					seekBar.setProgress(position);
					contentDelegate.onNameClick(position);
					// Recording the new progress keeps the next stop-tracking event from reporting
					// this same jump again. setProgress has already triggered onProgressChanged,
					// and with it onSeekDraging.
					currentProgress = seekBar.getProgress();
					dismiss();
				}
			});
			setTitle("请选择版面");
		}

		public PlateNameDialog(Context context, List<String> names,
				List<Integer> magics, TextView name,
				ContentDelegate contentDelegate, SeekBar seekBar) {
			super(context);
			this.names = names;
			this.magics = magics;
			this.name = name;
			this.contentDelegate = contentDelegate;
			this.seekBar = seekBar;
		}

		public PlateNameDialog(Context context) {
			super(context);
		}

		public PlateNameDialog(Context context, boolean cancelable,
				OnCancelListener cancelListener) {
			super(context, cancelable, cancelListener);
		}

		public PlateNameDialog(Context context, int theme) {
			super(context, theme);
		}

	}

	/**
	 * Picker for volumes. Choosing one tells the delegate first, then shows the name and rewinds
	 * the seek bar to the first plate.
	 */
	private class VolumeNameDialog extends Dialog {
		private List<String> names;
		private List<Integer> magics;
		private TextView volume;
		private ContentDelegate contentDelegate;
		private SeekBar seekBar;

		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			LinearLayout layout = new LinearLayout(getContext());
			setContentView(layout);
			ListView list = new ListView(getContext());
			list.setBackgroundColor(Color.WHITE);
			list.setDivider(new ColorDrawable(Color.BLACK));
			list.setDividerHeight(1);
			layout.addView(list, LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			list.setAdapter(new NameDialogListAdapter(getContext(), names,
					magics));
			list.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					contentDelegate.onVersionClick(position);
				
					volume.setText(names.get(position));
					// A new volume starts at plate 0; currentProgress is not changed here.
					seekBar.setProgress(0);
					dismiss();
				}
			});
			setTitle("请选择期刊");
		}

		public VolumeNameDialog(Context context, List<String> names,
				List<Integer> magics, TextView volume,
				ContentDelegate contentDelegate, SeekBar seekBar) {
			super(context);
			this.names = names;
			this.magics = magics;
			this.volume = volume;
			this.contentDelegate = contentDelegate;
			this.seekBar = seekBar;
		}

		public VolumeNameDialog(Context context) {
			super(context);
		}

		public VolumeNameDialog(Context context, boolean cancelable,
				OnCancelListener cancelListener) {
			super(context, cancelable, cancelListener);
		}

		public VolumeNameDialog(Context context, int theme) {
			super(context, theme);
		}

	}

	/**
	 * Builds no child views, because only the UIDelegate constructor calls initialize.
	 */
	public ContentDisplyer(Context context) {
		super(context);
		
	}
	

	public ContentDisplyer(Context context, UIDelegate uiDelegate) {
		super(context);
		this.uiDelegate = uiDelegate;
		// context must be stored before initialize, because initializeHelpView and the JavaScript
		// bridge read this field.
		this.context = context;
		initialize();
	}

	public String getPaperId() {
		return paperId;
	}

	public void setPaperId(String paperId) {
		this.paperId = paperId;
	}

	public Plate getPlate() {
		return plate;
	}

	/**
	 * Also copies the plate's id and name into Global's static fields; a null plate throws when
	 * getId is called.
	 */
	public void setPlate(Plate plate) {
		this.plate = plate;
		Global.plateId = plate.getId();
		Global.plateName = plate.getName();
		Logger.debug("content displayer widget set plate :" + plate.getId());
	}

	public Volumel getVolumel() {
		return volumel;
	}

	public void setVolumel(Volumel volumel) {
		this.volumel = volumel;
	}

	/**
	 * position must be below plateNames.size(), for example 0 to 4 for five plates, or get throws.
	 * An empty or null list leaves the label unchanged.
	 */
	public void setNameSelection(int position) {
		if (plateNames != null && plateNames.size() > 0) {
			name.setText(plateNames.get(position));
			Global.plateName = plateNames.get(position);
		}

	}

	public void setVolumeSelection(int position) {
		if (volumeNames != null && volumeNames.size() > 0) {
			version.setText(volumeNames.get(position));
			Global.volumeName = volumeNames.get(position);
			seekBar.setProgress(0);
		}
	}

	public List<String> getPlateNames() {
		return plateNames;
	}

	/**
	 * The stored names are indexed by seek-bar progress, so entry i is the label for progress i.
	 */
	public void setPlateNames(String paperId, List<String> plateNames,
			List<Integer> magics) {
		this.setPaperId(paperId);
		this.plateNames = plateNames;
		this.setMagics(magics);
	}

	public List<Integer> getMagics() {
		return magics;
	}

	public void setMagics(List<Integer> magics) {
		this.magics = magics;
	}

	public List<String> getVolumeNames() {
		return volumeNames;
	}

	public void setVolumeNames(List<String> volumeNames) {
		this.volumeNames = volumeNames;
	}

	public String getPaperName() {
		return paperName;
	}

	public void setPaperName(String paperName) {
		this.paperName = paperName;
		Logger.debug("set paper name:" + paperName);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setContentDelegate(ContentDelegate contentDelegate) {
		this.contentDelegate = contentDelegate;
	}

	public TextView[] getSummary() {
		return summary;
	}

	public TextView getName() {
		return name;
	}

	public TextView getVersion() {
		return version;
	}

	public SeekBar getSeekBar() {
		return seekBar;
	}

	public LinearLayout getSummaryContent() {
		return summaryContent;
	}

	public TextView getSummaryTitle() {
		return summaryTitle;
	}

	public TextView getCurrentPage() {
		return currentPage;
	}

	public TextView getTotalPage() {
		return totalPage;
	}

	/**
	 * The order matters. The title and foot bars receive ids 1 and 3 before
	 * initializeDisplayerView adds BELOW/ABOVE rules that reference those ids.
	 */
	private void initialize() {
		if (inflater == null) {
			inflater = (LayoutInflater) this.getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}
		setGravity(Gravity.CENTER);
		initializeTitleLayout();
		initializeFootLayout();
		initializeDisplayerView();
		initializeSummaryWindow();
		initializeChildViews();
		initializeHelpView();
		setFocusable(true);
	}
	
	private boolean isHelpShow;
	/**
	 * Created in a field initializer, which runs after the RelativeLayout super constructor, so
	 * getContext() already returns the context here.
	 */
	private ImageView helpImage = new ImageView(getContext());
	/**
	 * Shows a translucent help image over the whole view while the article-clicked preference is
	 * "no" and Global.show is true. In any other case the image is removed. A tap on the image
	 * dismisses it.
	 */
	public void initializeHelpView() {
		SharedPreferences mPrefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		if (Preferences.getArticleClicked(mPrefs).equals("no") && Global.show) {
			String imgFilename = "help4.png";
			try {
				InputStream is = getResources().getAssets().open(imgFilename);
				SoftReference<Drawable> drawableReference = new SoftReference<Drawable>(
						new BitmapDrawable(is));
				helpImage.setBackgroundDrawable(drawableReference.get());
				// Alpha 220 of 255 lets the page show faintly through the overlay.
				helpImage.getBackground().setAlpha(220);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Removing first prevents adding the same view twice when this method runs again,
			// which would throw because the image already has a parent.
			removeView(helpImage);
			addView(helpImage, LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			Global.helpCount++;
			Global.show = true;
			helpImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					System.out.println("onclick remove");
					removeView(helpImage);
				}
			});
			// after seven showings the help overlay is no longer displayed
			if (Global.helpCount >= 7) {
				Preferences.setArticleClicked(BaseActivity.mPrefs, "yes");
				Global.show = false;
			}
		} else {
			removeView(helpImage);
		}
	}

	private void initializeChildViews() {
	}

	/**
	 * Builds the summary popup once. It has a title and "current / total" page labels in one row,
	 * followed by six text rows. The placeholder texts "test", "1", "5" and "> test" are meant to
	 * be replaced by callers through the getters.
	 */
	private void initializeSummaryWindow() {
		if (summaryWindow == null) {
			LinearLayout title = new LinearLayout(getContext());
			title.setGravity(Gravity.CENTER);
			title.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 2));
			summaryTitle = new TextView(getContext());
			summaryTitle.setTextAppearance(getContext(),
					android.R.style.TextAppearance_Large);
			summaryTitle.setPadding(15, 15, 15, 15);
			summaryTitle.setText("test");
			title.addView(summaryTitle);

			LinearLayout page = new LinearLayout(getContext());
			page.setGravity(Gravity.CENTER);
			page.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
			currentPage = new TextView(getContext());
			currentPage.setTextAppearance(getContext(),
					android.R.style.TextAppearance_Large);
			currentPage.setPadding(15, 15, 0, 15);
			currentPage.setText("1");

			TextView sperator = new TextView(getContext());
			sperator.setTextAppearance(getContext(),
					android.R.style.TextAppearance_Large);
			sperator.setPadding(0, 15, 0, 15);
			sperator.setText("/");

			totalPage = new TextView(getContext());
			totalPage.setTextAppearance(getContext(),
					android.R.style.TextAppearance_Large);
			totalPage.setPadding(0, 15, 15, 15);
			totalPage.setText("5");

			page.addView(currentPage);
			page.addView(sperator);
			page.addView(totalPage);

			summary = new TextView[6];
			summaryContent = new LinearLayout(getContext());
			summaryContent.setOrientation(LinearLayout.VERTICAL);

			LinearLayout layout1 = new LinearLayout(getContext());
			layout1.setOrientation(LinearLayout.HORIZONTAL);
			layout1.addView(title);
			layout1.addView(page);
			summaryContent.addView(layout1);

			LinearLayout layout2 = new LinearLayout(getContext());
			layout2.setOrientation(LinearLayout.VERTICAL);
			layout2.setPadding(20, 10, 10, 10);
			for (int i = 0; i < summary.length; i++) {
				TextView view = new TextView(getContext());
				summary[i] = view;
				view.setTextAppearance(getContext(),
						android.R.style.TextAppearance_Large);
				view.setPadding(0, 5, 0, 0);
				view.setText("> test");
				layout2.addView(view);
			}
			summaryContent.addView(layout2);
			summaryContent.setBackgroundResource(R.drawable.bg_summary);

			// The popup is sized from the screen. On a 480×800 screen it is 384 px wide and 308 px
			// tall.
			summaryWindow = new PopupWindow(
					summaryContent,
					(int) (Resolution.getInstance().getScreenWidth() * 0.8),
					(int) (Resolution.getInstance().getScreenHeight() * 0.385));
		}
	}

	/**
	 * Moves one plate back. At progress 0 it only shows the first-page toast. Otherwise it lowers
	 * the progress, updates the plate label, notifies the delegate and records the new progress.
	 */
	private void prePage() {

		if (seekBar.getProgress() == 0) {
			Toast.makeText(getContext(), R.string.firstPage, 500)
					.show();
		} else {
			if (seekBar != null) {
				seekBar.setProgress(seekBar.getProgress() - 1);
			}
			setNameSelection(seekBar.getProgress());
			contentDelegate.onMinusClick();
			currentProgress = seekBar.getProgress();
		}
	}

	/**
	 * Moves one plate forward unless the seek bar is already at its maximum. currentProgress is
	 * updated only when a delegate is set.
	 */
	private void nextPage() {

		if (seekBar.getProgress() == seekBar.getMax()) {
			Toast.makeText(getContext(), R.string.leastPage, 500)
					.show();
		} else {
			if (seekBar != null) {
				seekBar.setProgress(seekBar.getProgress() + 1);
			}
			setNameSelection(seekBar.getProgress());
			if (contentDelegate != null) {
				contentDelegate.onPlusClick();
				currentProgress = seekBar.getProgress();
			}
		}

	}

	private void initializeFootLayout() {
		if (footLayout == null) {
			footLayout = new LinearLayout(getContext());
			footLayout.setOrientation(LinearLayout.HORIZONTAL);
			footLayout.setBackgroundResource(R.drawable.read_bg_bottom_bar);
			// Id 3 is what the display area's ABOVE rule points to.
			footLayout.setId(3);
			LayoutParams p = new LayoutParams(LayoutParams.FILL_PARENT,
					(int) (Resolution.getInstance().getScreenHeight() * 0.095));
			p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			footLayout.setLayoutParams(p);
			footLayout.setGravity(Gravity.CENTER);
			addView(footLayout);

			minus = new ImageButton(getContext());
			minus.setBackgroundResource(R.drawable.minus);
			minus.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					prePage();

				}

			});
			minus.setLayoutParams(new LinearLayout.LayoutParams(
					(int) (Resolution.getInstance().getScreenWidth() * 0.1),
					(int) (Resolution.getInstance().getScreenHeight() * 0.048)));

			seekBar = new SeekBar(getContext());
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					(int) (Resolution.getInstance().getScreenWidth() * 0.75),
					(int) (Resolution.getInstance().getScreenHeight() * 0.045));
			seekBar.setThumb(getResources().getDrawable(R.drawable.thumb_img));
			seekBar.setThumbOffset(0);
			seekBar.setProgressDrawable(getResources().getDrawable(
					R.drawable.seekbar_style));

			param.setMargins(15, 0, 15, 0);
			seekBar.setLayoutParams(param);

			seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

				// Acts only when the drag ended on a different value than the last reported one.
				// For example, dragging from 2 to 4 and back to 2 reports nothing. The label is
				// updated only for an index inside plateNames.
				public void onStopTrackingTouch(SeekBar seekBar) {

					if (currentProgress != seekBar.getProgress()) {
						if (plateNames != null
								&& seekBar.getProgress() < plateNames.size()) {
							name.setText(plateNames.get(seekBar.getProgress()));
						}
						if (contentDelegate != null) {
							contentDelegate.onStopSeekDrag();
						}
						currentProgress = seekBar.getProgress();
					}
				}

				public void onStartTrackingTouch(SeekBar seekBar) {
					if (contentDelegate != null) {
						contentDelegate.onStartSeekDrag();
					}
				}

				// Called for every progress change, whether from the user or from setProgress in
				// the buttons and dialogs, because fromUser is not checked.
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {

					if (contentDelegate != null) {
						contentDelegate.onSeekDraging(progress);
					}
				}
			});
			seekBar.setOnTouchListener(new OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {

					// Lifting a finger from the seek bar hides the summary popup. Returning false
					// lets the seek bar still handle the touch itself.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						closeSummary();
					}
					return false;
				}
			});
			plus = new ImageButton(getContext());
			plus.setBackgroundResource(R.drawable.plus);
			plus.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					nextPage();

				}

			});
			plus.setLayoutParams(new LinearLayout.LayoutParams(
					(int) (Resolution.getInstance().getScreenWidth() * 0.1),
					(int) (Resolution.getInstance().getScreenHeight() * 0.048)));

			footLayout.addView(minus);
			footLayout.addView(seekBar);
			footLayout.addView(plus);
		}
	}

	/**
	 * Toggles the bottom bar between VISIBLE and GONE, keeps isShowing in step, and swaps the
	 * toggle button's arrow image to match.
	 */
	private synchronized void measurePopupWindow() {
		if (footLayout != null && footLayout.getVisibility() == View.VISIBLE) {
			footLayout.setVisibility(View.GONE);
			isShowing = false;
		} else {
			footLayout.setVisibility(View.VISIBLE);
			isShowing = true;
		}
		scale.setBackgroundResource(getBarImage());
		
	}

	/**
	 * The bardown image is used while the bottom bar is shown, and barup while it is hidden.
	 */
	private int getBarImage() {
		return isShowing ? R.drawable.bardown : R.drawable.barup;
	}

	private void initializeTitleLayout() {
		if (titleLayout == null) {
			titleLayout = new LinearLayout(getContext());
			titleLayout.setBackgroundResource(R.drawable.top_bar);
			// Id 1 is what the display area's BELOW rule points to.
			titleLayout.setId(1);
			LayoutParams p = new LayoutParams(LayoutParams.FILL_PARENT,
					(int) (Resolution.getInstance().getScreenHeight() * 0.09));
			p.addRule(ALIGN_PARENT_TOP);
			titleLayout.setLayoutParams(p);
			addView(titleLayout);

			LinearLayout l = new LinearLayout(getContext());
			l.setGravity(Gravity.CENTER);
			l.setOrientation(LinearLayout.HORIZONTAL);

			LinearLayout l1 = new LinearLayout(getContext());
			l1.setGravity(Gravity.CENTER);
			l1.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f));
			back = new ImageButton(getContext());
			back.setBackgroundResource(R.drawable.back_selector);
			back.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					uiDelegate.onBackClick(getContext());

				}
			});
			back.setLayoutParams(new LinearLayout.LayoutParams(
					(int) (Resolution.getInstance().getScreenWidth() * 0.18),
					(int) (Resolution.getInstance().getScreenHeight() * 0.056)));
			l1.addView(back);

			LinearLayout l2 = new LinearLayout(getContext());
			l2.setGravity(Gravity.CENTER);
			l2.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f));
			name = new TextView(getContext());
			name.setLines(1);

			name.setGravity(Gravity.CENTER);
			name.setBackgroundResource(R.drawable.plate_selector);
			name.setTextColor(Color.WHITE);
			name.setLayoutParams(new LinearLayout.LayoutParams(
					(int) (Resolution.getInstance().getScreenWidth() * 0.3),
					(int) (Resolution.getInstance().getScreenHeight() * 0.056)));
			l2.addView(name);
			name.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					 // A new dialog is built on every tap, so it always shows the lists as they
					 // currently stand.
					 plateDialog = new PlateNameDialog(getContext(), plateNames,
					 magics, name, contentDelegate, seekBar);
					 plateDialog.show();
				}
			});

			LinearLayout l3 = new LinearLayout(getContext());
			l3.setGravity(Gravity.CENTER);
			l3.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f));
			version = new TextView(getContext());
			version.setLines(1);

			version.setGravity(Gravity.CENTER);
			version.setBackgroundResource(R.drawable.volumel_selector);
			version.setTextColor(Color.WHITE);
			version.setLayoutParams(new LinearLayout.LayoutParams(
					(int) (Resolution.getInstance().getScreenWidth() * 0.23),
					(int) (Resolution.getInstance().getScreenHeight() * 0.056)));
			l3.addView(version);

			version.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					// Volumes are passed without magics, so the adapter gets null for that list.
					volumeDialog = new VolumeNameDialog(getContext(),
							volumeNames, null, version, contentDelegate,
							seekBar);
					volumeDialog.show();
				}
			});

			l.addView(l1);
			l.addView(l2);
			l.addView(l3);
			titleLayout.addView(l, LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);

		}
	}

	/**
	 * Creates the WebView inside its own RelativeLayout, with the bar-toggle button pinned to the
	 * bottom-left corner. That layout fills the space between the top and bottom bars.
	 */
	private void initializeDisplayerView() {
		if (displayer == null) {
			displayer = new WebView(getContext());
			displayer.setId(2);
			displayLayout = new RelativeLayout(getContext());
			displayLayout.addView(displayer, LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			scale = new ImageButton(getContext());
			scale.setBackgroundResource(getBarImage());
			scale.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					measurePopupWindow();

				}
			});
			RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(
					(int) (Resolution.getInstance().getScreenWidth() * 0.156),
					(int) (Resolution.getInstance().getScreenHeight() * 0.075));
			p1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			p1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			scale.setLayoutParams(p1);
			displayLayout.addView(scale);

			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			p.addRule(RelativeLayout.BELOW, titleLayout.getId());
			p.addRule(RelativeLayout.ABOVE, footLayout.getId());
			displayLayout.setLayoutParams(p);
			addView(displayLayout);

			WebSettings s = displayer.getSettings();
			s.setBuiltInZoomControls(true); // 显示放大缩小controler
			s.setSupportZoom(true); // 支持可以缩放
			// With this mode, a cached copy is used whenever one exists, even if it has expired,
			// and the network is used only otherwise.
			s.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			s.setUseWideViewPort(true); // 扩大比例的缩放
			s.setLoadsImagesAutomatically(true);
			s.setJavaScriptEnabled(true);
			s.setPluginsEnabled(true);
			s.setJavaScriptCanOpenWindowsAutomatically(true);
			s.setDefaultTextEncodingName("utf-8");
			s.setNavDump(true);

			s.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
			s.setLightTouchEnabled(true);

			// secuirty
			s.setSaveFormData(false);
			s.setSavePassword(false);

			// optimization
			s.setLoadWithOverviewMode(true);
			s.setNeedInitialFocus(false);

			s.setSupportMultipleWindows(true);
			s.setAppCacheEnabled(true);
			s.setDatabaseEnabled(true);
			s.setDomStorageEnabled(true);

			// expose the page click callbacks to JavaScript as "demo"
			addInterface();
		}
	}

	/**
	 * Registers an object whose public methods page scripts can call by the name "demo".
	 */
	private void addInterface() {
		displayer.addJavascriptInterface(new Object() {
			// Opens ContentActivity for the tapped article and waits for its result. It needs
			// setPlate to have run first, because plate.getId() is read here. The article id and
			// title are also stored in Global, and the article-clicked preference is set to "yes",
			// which stops the help overlay.
			public void clickOnAndroid(String content, String id,
					String paperName, String title) {
				Helpers.showProgress(context);

				Global.articleId = id;
				Global.articleName = title;
				Preferences.setArticleClicked(BaseActivity.mPrefs, "yes");
				// Paragraph tags become plain-text spacing. For example, "<p>a</p>" becomes
				// "\t\ta\n\n".
				content = content.replaceAll("<p>", "\t\t").replaceAll("</p>",
						"\n\n");

				Intent intent = new Intent();
				intent.setClass(getContext(), ContentActivity.class);
				intent.putExtra("content", content);
				intent.putExtra("id", id);
				intent.putExtra("paperName", paperName);
				intent.putExtra("title", title);
				// The share URL takes three parameters in this order: paper id, volume id, plate
				// id. They are joined onto the linked-net base plus the share path.
				List<String> params = new ArrayList<String>();
				params.add(String.valueOf(paperId));
				params.add(String.valueOf(Global.volumeId));
				params.add(String.valueOf(plate.getId()));
				url = Helpers.combinaStr(AppNet.getLinkedNet()
						+ RequestURLProvider.New_SHARE_URL, params);
				intent.putExtra("url", url);
				intent.putExtra("plate", getPlate());
				intent.putExtra("volumel", Global.volumePublishDate);
				intent.putExtra("paperId", getPaperId());
				intent.putExtra("volumelId", String.valueOf(Global.volumeId));
				intent.putExtra("plateId", String.valueOf(plate.getId()));

				((Activity) getContext()).startActivityForResult(intent, WelcomeActivity.FromContentActivity);
			}

			// A numeric id such as "12" starts LoadHotRegionTask with the context, id, stored x
			// and y, url and paper name. Any id that does not parse, such as "abc", starts
			// LinkHotRegionTask with only the context and id.
			public void clickGetHotId(String id) {
				Helpers.showProgress(context);
				// numeric ids are hot regions, anything else is a link
				try {
					Integer.parseInt(id);
				} catch (Exception e) {
					Object[] objs = { ContentDisplyer.this.getContext(),
							id };
					new LinkHotRegionTask().execute(objs);
					return;
				}
				// The array has seven slots, but only indexes 0 to 5 are filled, so slot 6 stays
				// null.
				Object[] objs = new Object[7];
				objs[0] = ContentDisplyer.this.getContext();
				objs[1] = id;
				objs[2] = ContentDisplyer.this.getX();
				objs[3] = ContentDisplyer.this.getY();
				objs[4] = ContentDisplyer.this.getUrl();
				objs[5] = ContentDisplyer.this.getPaperName();
				new LoadHotRegionTask().execute(objs);

			}
		}, "demo");
	}

	/**
	 * Draws each view in childrens straight onto the canvas after the normal drawing pass. These
	 * views are not laid out as children.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (View v : childrens) {
			Logger.debug("draw childrens : " + v.toString());
			v.draw(canvas);
		}

	}

	/**
	 * Implemented by the host for top-bar actions. onBackClick is used both by the back button and
	 * by the hardware back key.
	 */
	public interface UIDelegate {

		void onScaleClick();

		void onBackClick(Context context);

	}

	/**
	 * Implemented by the host to load content when the plate, volume or seek-bar position changes.
	 */
	public interface ContentDelegate {

		void onPlusClick();

		void onMinusClick();

		void onVersionClick(int position);

		void onNameClick(int position);

		void onSeekDraging(int pogress);

		void onStartSeekDrag();

		void onStopSeekDrag();
	}

	/**
	 * Takes focus back so that onKeyDown receives keys again. It also reshows the bottom bar if
	 * the toggle had hidden it.
	 */
	public void callback() {
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		if (footLayout != null && footLayout.getVisibility() == View.GONE) {
			footLayout.setVisibility(View.VISIBLE);
			isShowing = true;
			scale.setBackgroundResource(getBarImage());
		}

	}

	/**
	 * Shows the popup at the bottom of the window, raised by the bottom bar's current height so it
	 * sits just above the bar. It does nothing if the popup is already showing.
	 */
	public void showSummary() {
		if (summaryWindow != null && !summaryWindow.isShowing()) {
			summaryWindow.showAtLocation(displayLayout, Gravity.BOTTOM, 0,
					footLayout.getHeight());
		}

	}

	public void closeSummary() {
		if (summaryWindow != null && summaryWindow.isShowing()) {
			summaryWindow.dismiss();
		}

	}

	public void closeToolbars() {
	}

	/**
	 * pauseTimers pauses JavaScript timers for every WebView in the process, not only this one.
	 * loadUrl resumes them.
	 */
	public void release() {
		displayer.pauseTimers();
		// Passing true clears the disk cache files as well as the memory cache.
		displayer.clearCache(true);
		displayer.clearView();
		displayer.destroyDrawingCache();
	}

	public WebView getWebView() {
		return displayer;
	}

	/**
	 * Resumes timers first, so a page loaded after release runs its scripts.
	 */
	public void loadUrl(String url) {
		displayer.resumeTimers();
		displayer.loadUrl(url);
	}

	/**
	 * Every key is reported as handled because the method returns true. Only the back key does
	 * anything, and it goes to the UIDelegate.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			uiDelegate.onBackClick(getContext());
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Returns the stored x field rather than the view's on-screen position. The JavaScript bridge
	 * passes this value to LoadHotRegionTask.
	 */
	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

}
