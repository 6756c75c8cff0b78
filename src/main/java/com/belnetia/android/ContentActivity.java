/*
 * Shows one article received through Intent extras, with an optional picture fetched in the
 * background. The reader can share it, open its plate in DisplayActivity, or add and remove it as
 * a favourite. initComponents looks up the views, setComponentListeners wires them, and initDatas
 * reads the extras, fills the screen and checks the favourite database by id. isFavourite and
 * isFavouriteChanged hold the favourite state, and both the back button and the back key end in
 * goBack, which returns isFavouriteChanged to the caller.
 */
package com.belnetia.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnetia.android.app.BaseActivity;
import com.belnetia.android.handler.db.FavouriteHandler;
import com.belnetia.android.service_aidl_beans.Favourite;
import com.belnetia.common.FileDirProvider;
import com.belnetia.common.log.Logger;
import com.belnetia.common.modules.connect.ConnectionHandler;
import com.belnetia.common.modules.connect.ConnectionModule;
import com.belnetia.common.utils.Global;
import com.belnetia.common.utils.Helpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.regex.Pattern;

/**
 * 文章详情界面：标题、报刊名、日期、正文及配图；可收藏、查看所在版面、分享。
 * Extras: content, id, paperName, title, url (share address), volumel (date), paperId, volumelId,
 * plateId, type, imageUrl; all optional. The result always carries isFavouriteChanged (1 after
 * the favourite was added or removed here).
 */
public class ContentActivity extends BaseActivity {

	private View back, share, seePlate, favouriteBtn;
	private LinearLayout scrollControl;
	private TextView titleView, paperNameView, dateView;

	/**
	 * After initDatas, title, content and the three plate ids are "" when missing and paperName
	 * falls back to the product name, while url and imageUrl may stay null.
	 */
	private String id, title, content, paperName, url, paperId, volumelId, plateId, imageUrl;
	private boolean isFavourite = false;
	/**
	 * Changes from 0 to 1 on the first successful toggle and is never reset, so adding and then
	 * removing again still reports 1.
	 */
	private int isFavouriteChanged = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it is already in place when control passes
		// to the base class.
		setContentView(R.layout.content);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initComponents() {
		back = findViewById(R.id.content_back);
		share = findViewById(R.id.sharesLayout);
		seePlate = findViewById(R.id.seeplateBtn);
		favouriteBtn = findViewById(R.id.favouriteBtn);
		scrollControl = (LinearLayout) findViewById(R.id.contentScrollControl);
		titleView = (TextView) findViewById(R.id.contentTitle);
		paperNameView = (TextView) findViewById(R.id.paperName);
		dateView = (TextView) findViewById(R.id.date);
	}

	@Override
	protected void setComponentListeners() {
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack();
			}
		});
		share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("text/plain");
				send.putExtra(Intent.EXTRA_SUBJECT, title);
				// With title "Budget" and url "u" the text is "Budget u"; a null or blank url
				// sends the title alone.
				send.putExtra(Intent.EXTRA_TEXT, isEmpty(url) ? title : title + " " + url);
				startActivity(Intent.createChooser(send, getString(R.string.share_dialog_title)));
			}
		});
		seePlate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, DisplayActivity.class);
				intent.putExtra("paperId", paperId);
				intent.putExtra("volumelId", volumelId);
				intent.putExtra("plateId", plateId);
				startActivity(intent);
			}
		});
		favouriteBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggleFavourite();
			}
		});
	}

	@Override
	protected void initDatas() {
		Intent intent = getIntent();
		// Using empty strings instead of null keeps the MD5 input, the markup test and getBytes
		// below from failing on a missing extra.
		title = nullToEmpty(intent.getStringExtra("title"));
		content = nullToEmpty(intent.getStringExtra("content"));
		url = intent.getStringExtra("url");
		paperId = nullToEmpty(intent.getStringExtra("paperId"));
		volumelId = nullToEmpty(intent.getStringExtra("volumelId"));
		plateId = nullToEmpty(intent.getStringExtra("plateId"));
		imageUrl = intent.getStringExtra("imageUrl");
		paperName = intent.getStringExtra("paperName");
		// isEmpty also treats whitespace-only text as missing, so "  " is replaced by
		// Global.productName.
		if (isEmpty(paperName)) {
			paperName = nullToEmpty(Global.productName);
		}
		String date = intent.getStringExtra("volumel");
		if (isEmpty(date)) {
			date = nullToEmpty(Global.volumePublishDate);
		}
		// Flash items come without an id; a digest of the text gives them a stable one, which
		// also names the favourite file.
		id = intent.getStringExtra("id");
		if (isEmpty(id)) {
			// The same title and content always give the same digest, so reopening the same flash
			// finds the same favourite record and file.
			id = Helpers.MD5(title + content);
		}

		titleView.setText(title);
		paperNameView.setText(paperName);
		dateView.setText(date);

		// The view is inflated without attaching, so the parent's layout params still apply when
		// it is added below, and the image can be inserted ahead of it.
		TextView body = (TextView) getLayoutInflater().inflate(R.layout.content_prop,
				scrollControl, false);
		// Text that carries markup (a hot region file, a page article with <br>) is rendered as
		// HTML; plain text keeps its own line breaks.
		if (Pattern.compile("<[a-zA-Z/][^>]*>").matcher(content).find()) {
			// Html.fromHtml collapses plain newlines, so each one is turned into <br/> first. The
			// pattern needs a letter or slash after '<', so "a < b" stays plain text while
			// "x<br>y" is rendered as HTML.
			body.setText(Html.fromHtml(content.replace("\n", "<br/>")));
		} else {
			body.setText(content);
		}
		scrollControl.addView(body);

		if (!isEmpty(imageUrl)) {
			ImageView image = new ImageView(context);
			image.setAdjustViewBounds(true);
			image.setImageResource(R.drawable.loading_contentpicture);
			// Between the title block and the text.
			scrollControl.addView(image, scrollControl.indexOfChild(body),
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
			// The loading placeholder stays until the task replaces it with the picture or with
			// no_contentpicture.
			new LoadImageTask().execute(image);
		}

		// The plate can be shown only when all three ids are known and numeric.
		boolean hasPlate = !"news".equals(intent.getStringExtra("type")) && isNumber(paperId)
				&& isNumber(volumelId) && isNumber(plateId);
		seePlate.setVisibility(hasPlate ? View.VISIBLE : View.GONE);

		Favourite f = new Favourite();
		f.setId(id);
		// Only the id is set on the probe, so any stored favourite with this id counts, whatever
		// its other fields hold.
		isFavourite = FavouriteHandler.getInstance().query(f) != null;
		showFavouriteState();
	}

	/**
	 * Adds the article (text saved as FAVOURITE/id) or removes it with its file.
	 */
	private void toggleFavourite() {
		// The same path is written on add and deleted on remove, so the file and the record stay
		// paired by id.
		String path = FileDirProvider.FAVOURITE + "/" + id;
		if (isFavourite) {
			FavouriteHandler.getInstance().deleteById(id);
			Helpers.deleteFile(new File(path));
			isFavourite = false;
		} else {
			try {
				// The text is written before the record is added. If writing fails, a toast is
				// shown and the method returns with no record, no state change and
				// isFavouriteChanged untouched.
				Helpers.writeFile(new ByteArrayInputStream(content.getBytes("UTF-8")), path);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, R.string.addfavouritefile, Toast.LENGTH_SHORT).show();
				return;
			}
			// Tags are stripped and whitespace runs collapsed before the 80-character cut, so
			// "<p>Hello\n  world</p>" becomes "Hello world".
			String summary = content.replaceAll("<[^>]*>", "").replaceAll("\\s+", " ").trim();
			if (summary.length() > 80) {
				summary = summary.substring(0, 80);
			}
			Favourite f = new Favourite();
			f.setId(id);
			f.setTitle(title);
			f.setPaperName(paperName);
			f.setSummary(summary);
			f.setFavouritePath(path);
			f.setInternetpath(nullToEmpty(url));
			f.setOriginPath(nullToEmpty(imageUrl));
			f.setPaperId(paperId);
			f.setVolulemId(volumelId);
			f.setPlateId(plateId);
			FavouriteHandler.getInstance().add(f);
			isFavourite = true;
			Toast.makeText(context, R.string.addfavouriteok, Toast.LENGTH_SHORT).show();
		}
		// Reached only after a successful add or a remove.
		isFavouriteChanged = 1;
		showFavouriteState();
	}

	private void showFavouriteState() {
		favouriteBtn.setBackgroundResource(isFavourite ? R.drawable.favourite_yes
				: R.drawable.favourite_no);
	}

	private void goBack() {
		Intent data = new Intent();
		data.putExtra("isFavouriteChanged", isFavouriteChanged);
		// RESULT_OK always carries the flag, so the caller can refresh its favourite list when it
		// reads 1.
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is handled here rather than by the default behaviour, so the result extra
		// is set before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Fetches imageUrl off the UI thread; a failure shows no_contentpicture.
	 */
	private class LoadImageTask extends AsyncTask<ImageView, Integer, Bitmap> {
		private ImageView image;

		@Override
		protected Bitmap doInBackground(ImageView... params) {
			image = params[0];
			InputStream in = null;
			try {
				// decodeStream returns null for data it cannot decode, and onPostExecute handles
				// that the same as a failed request.
				ConnectionHandler handler = (ConnectionHandler) zchat.getModuleManager()
						.getModule(ConnectionModule.class);
				in = handler.sendRequest(imageUrl);
				return BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				Logger.warn("ContentActivity-image not loaded: " + imageUrl);
				return null;
			} finally {
				try {
					if (in != null)
						in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				image.setImageBitmap(result);
			} else {
				image.setImageResource(R.drawable.no_contentpicture);
			}
		}
	}

	private static boolean isEmpty(String s) {
		// Null, "" and whitespace-only strings all count as empty.
		return s == null || s.trim().length() == 0;
	}

	private static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}

	private static boolean isNumber(String s) {
		return s != null && s.trim().matches("-?\\d+");
	}
}
