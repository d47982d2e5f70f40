/*
 * Opens a full-screen popup that loads a converter web page for one video in an embedded WebView,
 * then downloads and plays the file that page leads to. Tapping the MP4 or MP3 button sets
 * m_nDownFileType and loads the page; Hide_WebTag runs on page events to hide page elements. When
 * the page navigates to a file URL, GetVideoFileJSONDataTask fetches the video title and calls
 * Mp4_DownloadFile, which names the file and starts mp4_DownloadFilesTask. After a download the
 * file is media-scanned and opened in a chooser. The static path and outputFile fields are shared
 * between these steps and with DownloadFilesTask.
 */
package com.lanvarel.hellomusic.hellomusic.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Message;
import android.os.PowerManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.lanvarel.hellomusic.hellomusic.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.IOUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class PopupPlayerSelecter_Web
{
	/**
	 * Host activity, used for inflating the popup, building dialogs, checking permissions and
	 * starting viewers.
	 */
	public Activity activity = null;

	/**
	 * Request code passed to requestPermissions; the grant result comes back to the host
	 * activity's own callback.
	 */
	static final int PERMISSION_REQUEST_CODE = 1;

	/**
	 * Popup, WebView and hint text are rebuilt on every popupSelectDialog_All call, so they refer
	 * only to the latest popup.
	 */
	PopupWindow mPopupWindow;
	WebView m_Mp4_ListView;
	TextView m_Mp4_TextView;

	/**
	 * File type codes that decide the file extension, the viewer MIME type and one MP3-only hide
	 * rule in Hide_WebTag.
	 */
	public static final int FILE_TYPE_MP3 = 1;
	public static final int FILE_TYPE_MP4 = 2;

	/**
	 * Static, so every instance shares them, and DownloadFilesTask assigns them too; the dialog
	 * listeners in Mp4_DownloadFile read outputFile when clicked, not when created.
	 */
	private static File path, outputFile;

	RelativeLayout adLayout ;
	ConstraintLayout adLayout_all ;

	/**
	 * Set by the two buttons and read later by Hide_WebTag, GetVideoFileJSONDataTask and
	 * Mp4_DownloadFile, so the last button tapped decides the extension and viewer.
	 */
	public int m_nDownFileType = FILE_TYPE_MP4;

	/**
	 * Stops at the first permission that is not granted; an empty array yields true.
	 */
	private boolean hasPermissions(String[] permissions)
	{
		for (String permission : permissions)
		{
			if (activity.checkCallingOrSelfPermission(permission) !=
					PackageManager.PERMISSION_GRANTED)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Below Android M, permissions are granted at install, so nothing is requested there.
	 */
	private void requestNecessaryPermissions(String[] permissions) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			ActivityCompat.requestPermissions(activity, permissions, PERMISSION_REQUEST_CODE);
		}
	}

	public PopupPlayerSelecter_Web(Activity activity)
	{
		this.activity = activity;
	}

	/**
	 * Acts as a toggle: a showing popup is dismissed, otherwise a new popup is built for this
	 * video.
	 */
	public void showSelectDlg_All(final VideoItem vi)
	{
		if (mPopupWindow != null)
		{
			if (mPopupWindow.isShowing())
			{
				// The ad container is emptied before the popup is dismissed.
				adLayout_all.removeAllViews();
				mPopupWindow.dismiss();
			}else{
				popupSelectDialog_All(vi);
			}
		}else{
			popupSelectDialog_All(vi);
		}
	}

	/**
	 * Builds the popup for one video; the WebView stays hidden until a button loads a page or a
	 * page finishes.
	 */
	private void popupSelectDialog_All(final VideoItem vi)
	{
		LayoutInflater layoutInflater = activity.getLayoutInflater();
		View popupView = layoutInflater.inflate(R.layout.dialog_player_selecter_web, null);
		adLayout_all = (ConstraintLayout) popupView.findViewById(R.id.ad_layout);
		adLayout_all.setVisibility(View.VISIBLE);

		m_Mp4_TextView =  (TextView) popupView.findViewById(R.id.list_text);
		m_Mp4_ListView =  (WebView) popupView.findViewById(R.id.list_dialog);

		m_Mp4_TextView.setVisibility(View.GONE);
		m_Mp4_ListView.setVisibility(View.GONE);

		WebSettings webSettings = m_Mp4_ListView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setUseWideViewPort(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDomStorageEnabled(true);
		// File access from the page is turned off, while JavaScript, DOM storage and multiple
		// windows stay on.
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setAllowFileAccess(false);
		webSettings.setDomStorageEnabled(true);
		webSettings.setSaveFormData(true);

		CookieManager.setAcceptFileSchemeCookies(true);
		CookieManager.getInstance().setAcceptCookie(true);

		m_Mp4_ListView.setHorizontalScrollBarEnabled(true);
		m_Mp4_ListView.setVerticalScrollBarEnabled(true);

		// clearCache(false) clears only the in-memory cache and keeps disk files; mixed-content
		// mode exists from Lollipop on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			m_Mp4_ListView.clearCache(false);
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		m_Mp4_ListView.setInitialScale(10);

		// Pages receive a desktop Chrome user agent instead of the WebView default.
		webSettings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/81.0.4044.138 Safari/537.36");

		m_Mp4_ListView.setWebViewClient(new WebViewClient()
		{
			// URLs that match a file pattern start the title lookup and download; other http URLs
			// are reloaded in the same view. Returning false also lets the WebView carry on with
			// the original navigation.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				Log.d("m_Mp4_ListView", url);

				// The third pattern comes from the "fileurl" setting.
				String strCompanyFileUrl = CommonSharedPreferences.getPreferencesStringData(MainListActivity.mContext, "settings", "fileurl");

				if (url.contains("y2mate.com/?file=") || url.contains("iijj.nl/?file=") || url.contains(strCompanyFileUrl))
				{
					GetVideoFileJSONDataTask getTask = new GetVideoFileJSONDataTask();

					// Runs on the thread pool rather than the default serial AsyncTask queue;
					// params are the intercepted URL and the video id.
					getTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, vi.getId());
				}else{
					if (url.startsWith("http"))
					{
						view.loadUrl(url);
					}
				}

				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
			}

			// Each step is wrapped on its own, so a failure showing the view does not stop the
			// hiding scripts.
			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);

				try{
					m_Mp4_ListView.setVisibility(View.VISIBLE);
				}catch (Exception ex){}

				try {
					Hide_WebTag();
				}catch (Exception ex){}
			}

			// Called for every resource the page loads, so the hiding scripts run many times per
			// page and also catch elements added after the first pass.
			@Override
			public void onLoadResource(WebView view, String url)
			{
				try {
					Hide_WebTag();
				}catch (Exception ex){}
			}

			@SuppressLint("NewApi")
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@RequiresApi(api = Build.VERSION_CODES.M)
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
			{
				super.onReceivedError(view, request, error);
			}

			@RequiresApi(api = Build.VERSION_CODES.M)
			@Override
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
			{
				super.onReceivedHttpError(view, request, errorResponse);
			}
		});

		m_Mp4_ListView.setWebChromeClient(new WebChromeClient()
		{
			// Because multiple windows are enabled, page popups land here and get a WebView that
			// is never added to a layout; its client returns true for every URL, so the popup
			// cannot navigate.
			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg)
			{
				WebView browser = new WebView(MainListActivity.mContext);

				WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
				transport.setWebView(browser);

				resultMsg.sendToTarget();

				browser.setWebViewClient(new WebViewClient()
				{
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url)
					{
						Log.d("m_Mp4_ListView-new", url);

						return true;
					}
				});

				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int progress)
			{
				super.onProgressChanged(view, progress);
			}
		});

		AppCompatButton mp4_btn = (AppCompatButton) popupView.findViewById(R.id.btn_mp4);
		mp4_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				m_nDownFileType = FILE_TYPE_MP4;

				String strUrl = "";

				String strCompanyFileUrl = CommonSharedPreferences.getPreferencesStringData(MainListActivity.mContext, "settings", "file_site_url_2");

				if (!strCompanyFileUrl.startsWith("http"))
				{
					strUrl = "https://www.y2mate.com/youtube/";
				}else{
					strUrl= strCompanyFileUrl;
				}

				String strFullUrl = strUrl + vi.getId();

				m_Mp4_ListView.loadUrl(strFullUrl);
				m_Mp4_ListView.setVisibility(View.VISIBLE);

			}
		});

		// MP3 button: same as MP4 but with the "file_site_url_1" setting and the MP3 default page.
		AppCompatButton mp4_btn_mp3 = (AppCompatButton) popupView.findViewById(R.id.btn_mp3);
		mp4_btn_mp3.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				m_nDownFileType = FILE_TYPE_MP3;

				String strUrl = "";

				String strCompanyFileUrl = CommonSharedPreferences.getPreferencesStringData(MainListActivity.mContext, "settings", "file_site_url_1");

				if (!strCompanyFileUrl.startsWith("http"))
				{
					strUrl = "https://www.y2mate.com/youtube-mp3/";
				}else{
					strUrl= strCompanyFileUrl;
				}

				String strFullUrl = strUrl + vi.getId();

				m_Mp4_ListView.loadUrl(strFullUrl);
				m_Mp4_ListView.setVisibility(View.VISIBLE);
			}
		});

		// Full-screen, focusable popup without animation, centred over the activity's decor view.
		mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

		mPopupWindow.setAnimationStyle(0);
		mPopupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	/**
	 * Each javascript: URL runs as a separate script, so a missing element stops only that one
	 * line and not the ones after it. The [0] forms hide only the first match; the forEach forms
	 * hide every match.
	 */
	public void Hide_WebTag()
	{
		m_Mp4_ListView.loadUrl("javascript:var x = document.getElementById('ads_spot1').style.display='none';");
		m_Mp4_ListView.loadUrl("javascript:var x = document.getElementById('share-place-download').style.display='none';");
		m_Mp4_ListView.loadUrl("javascript:var x = document.getElementsByTagName('iframe')[0].style.display='none';");
		m_Mp4_ListView.loadUrl("javascript:var x = document.getElementsByClassName('installAppAndroid')[0].style.display='none';");
		m_Mp4_ListView.loadUrl("javascript:var x = document.getElementsByClassName('navbar-header')[0].style.display='none';");

		m_Mp4_ListView.loadUrl("javascript:var x = document.getElementsByClassName('navbar navbar-tall navbar-full')[0].style.display='none';");
		m_Mp4_ListView.loadUrl("javascript:var x = document.getElementsByClassName('hidden-md hidden-lg')[0].style.display='none';");
		m_Mp4_ListView.loadUrl("javascript:var x = document.getElementsByClassName('hero-header')[0].style.display='none';");
		m_Mp4_ListView.loadUrl("javascript:var x = document.getElementsByClassName('ads_banner m-t m-b')[0].style.display='none';");
		m_Mp4_ListView.loadUrl("javascript:var x = document.getElementsByClassName('form-inline form-search')[0].style.display='none';");
		m_Mp4_ListView.loadUrl("javascript:var x = document.getElementsByClassName('container')[0].style.display='none';");
		m_Mp4_ListView.loadUrl("javascript:var x = document.getElementsByClassName('box-guide text-left')[0].style.display='none';");
		m_Mp4_ListView.loadUrl("javascript:var x = document.getElementsByClassName('text-center row')[0].style.display='none';");
		m_Mp4_ListView.loadUrl("javascript:var x = document.getElementsByClassName('footer clearfix footer-borderless')[0].style.display='none';");
		m_Mp4_ListView.loadUrl("javascript:var x = document.getElementsByClassName('text-center')[0].style.display='none';");
		m_Mp4_ListView.loadUrl("javascript:var x = document.getElementsByClassName('row row-padded row-bordered homepage-grid text-center p-l-md p-r-md')[0].style.display='none';");
		m_Mp4_ListView.loadUrl("javascript:var x = document.getElementsByClassName('col-xs-12 col-sm-9 text-left')[0].style.display='none';");
		m_Mp4_ListView.loadUrl("javascript:var x = document.getElementsByClassName('col-xs-12 col-sm-8 text-left')[0].style.display='none';");
		m_Mp4_ListView.loadUrl("javascript:var x = document.getElementsByClassName('col-xs-12 col-sm-7 text-left')[0].style.display='none';");
		m_Mp4_ListView.loadUrl("javascript:var x = document.getElementsByClassName('col-xs-12 col-sm-6 text-left')[0].style.display='none';");
		m_Mp4_ListView.loadUrl("javascript:var x = document.getElementsByClassName('col-xs-12 col-sm-5 text-left')[0].style.display='none';");
		m_Mp4_ListView.loadUrl("javascript:var x = document.getElementsByClassName('col-xs-12 col-sm-4 text-left')[0].style.display='none';");
		m_Mp4_ListView.loadUrl("javascript:var x = document.getElementsByClassName('col-xs-12 col-sm-3 text-left')[0].style.display='none';");
		m_Mp4_ListView.loadUrl("javascript:var x = document.getElementsByClassName('col-md-12 m-b')[0].style.display='none';");

		m_Mp4_ListView.loadUrl("javascript:var x = document.getElementsByClassName('row row-padded row-bordered homepage-grid text-center p-l-md p-r-md featured')[0].style.display='none';");
		// forEach.call is used because getElementsByClassName returns an HTMLCollection, which has
		// no forEach of its own.
		m_Mp4_ListView.loadUrl("javascript:function hideElement(element, index, array){element.style.display = 'none'; } var array = document.getElementsByClassName('col-sm-4');[].forEach.call(array,hideElement)");

		// Only pages opened by the MP3 button also hide this column.
		if (m_nDownFileType == FILE_TYPE_MP3)
		{
			m_Mp4_ListView.loadUrl("javascript:var x = document.getElementsByClassName('col-xs-12 col-sm-5 col-md-4')[0].style.display='none';");
		}

		m_Mp4_ListView.loadUrl("javascript:function hideElement(element, index, array){element.style.display = 'none'; } var array = document.getElementsByClassName('col-xs-12 col-sm-5 text-center row-padded');[].forEach.call(array,hideElement)");
		m_Mp4_ListView.loadUrl("javascript:function hideElement(element, index, array){element.style.display = 'none'; } var array = document.getElementsByClassName('col-xs-12 col-sm-6 text-center row-padded');[].forEach.call(array,hideElement)");
		m_Mp4_ListView.loadUrl("javascript:function hideElement(element, index, array){element.style.display = 'none'; } var array = document.getElementsByClassName('col-xs-12 col-sm-7 text-center row-padded');[].forEach.call(array,hideElement)");
		m_Mp4_ListView.loadUrl("javascript:function hideElement(element, index, array){element.style.display = 'none'; } var array = document.getElementsByClassName('col-xs-12 col-sm-8 text-center row-padded');[].forEach.call(array,hideElement)");
		m_Mp4_ListView.loadUrl("javascript:var x = document.getElementsByClassName('row row-padded homepage-grid text-center m-t p-l-md p-r-md featured')[0].style.display='none';");
		m_Mp4_ListView.loadUrl("javascript:var x = document.getElementsByClassName('col-sm-12')[0].style.display='none';");
		m_Mp4_ListView.loadUrl("javascript:var x = document.getElementsByClassName('ads-social-box')[0].style.display='none';");
		m_Mp4_ListView.loadUrl("javascript:var x = document.getElementsByClassName('comment-box')[0].style.display='none';");
		m_Mp4_ListView.loadUrl("javascript:var x = document.getElementsByClassName('mgbox')[0].style.display='none';");
		m_Mp4_ListView.loadUrl("javascript:function hideElement(element, index, array){element.style.display = 'none'; } var array = document.getElementsByClassName('mgbox');[].forEach.call(array,hideElement)");
		m_Mp4_ListView.loadUrl("javascript:function hideElement(element, index, array){element.style.display = 'none'; } var array = document.getElementsByTagName('iframe');[].forEach.call(array,hideElement)");
	}

	public void playVideo(String strVideo)
	{
		File file = new File(strVideo);

		Uri videoURI = FileProvider.getUriForFile(activity, activity.getString(R.string.app_packname) + ".fileprovider", file);

		Intent mp4Intent = new Intent(Intent.ACTION_VIEW);
		mp4Intent.setDataAndType(videoURI, "audio/*");

		// When no app can handle the intent, nothing is shown; the read grant lets the chosen app
		// open the content URI.
		if (mp4Intent.resolveActivity(activity.getPackageManager()) != null)
		{
			mp4Intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			activity.startActivity(Intent.createChooser(mp4Intent, null));
		}
	}

	/**
	 * Static copy of playVideo for callers that have a Context but no instance.
	 */
	public static void playVideo(Context context, String strVideo)
	{
		File file = new File(strVideo);

		Uri videoURI = FileProvider.getUriForFile(context, context.getString(R.string.app_packname) + ".fileprovider", file);

		Intent mp4Intent = new Intent(Intent.ACTION_VIEW);
		mp4Intent.setDataAndType(videoURI, "audio/*");

		if (mp4Intent.resolveActivity(context.getPackageManager()) != null)
		{
			mp4Intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			context.startActivity(Intent.createChooser(mp4Intent, null));
		}
	}

	/**
	 * Without the permissions it only requests them and returns, so the download must be started
	 * again after granting. With them it builds a safe file name and either asks about an existing
	 * file or starts the download.
	 */
	void Mp4_DownloadFile(String url, String title)
	{
		if (!hasPermissions(MainListActivity.PERMISSIONS))
		{
			requestNecessaryPermissions(MainListActivity.PERMISSIONS);
		}else{
			final ProgressDialog progressBar = new ProgressDialog(activity);

			progressBar.setMessage(activity.getString(R.string.download_dlg_message));
			progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressBar.setIndeterminate(true);
			progressBar.setCancelable(true);

			path = Util.GetDownLoadFilePath();
			// The title is HTML-decoded, reserved file name characters become spaces, and it is
			// decoded again; e.g. "A/B: C?" becomes "A B  C " before the second decode.
			final String strFileName = Html.fromHtml(Html.fromHtml(title).toString().replace("\\", " ").replace("/", " ").replace(":", " ").replace("*", " ").replace("?", " ").replace("\"", " ").replace("<", " ").replace(">", " ").replace("|", " ").replace("'", " ")).toString();

			// Any type other than MP4 or MP3 falls back to .mp4, here and in the branches below.
			if (m_nDownFileType == FILE_TYPE_MP4)
			{
				outputFile = new File(path, strFileName + ".mp4");
			}else if (m_nDownFileType == FILE_TYPE_MP3){
				outputFile = new File(path, strFileName + ".mp3");
			} else {
				outputFile = new File(path, strFileName + ".mp4");
			}

			// The file already exists: No plays it as it is, Yes deletes it and downloads it
			// again.
			if (outputFile.exists())
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(activity.getString(R.string.download_title));
				builder.setMessage(activity.getString(R.string.download_message));
				builder.setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						if (m_nDownFileType == FILE_TYPE_MP4)
						{
							mp4_playVideo(activity, outputFile.getPath());
						}else if (m_nDownFileType == FILE_TYPE_MP3){
							playVideo(activity, outputFile.getPath());
						} else {
							mp4_playVideo(activity, outputFile.getPath());
						}

						dialog.dismiss();
					}
				});

				builder.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						outputFile.delete();

						final mp4_DownloadFilesTask downloadTask = new mp4_DownloadFilesTask(activity, progressBar);

						if (m_nDownFileType == FILE_TYPE_MP4)
						{
							downloadTask.execute(url, strFileName + ".mp4");
						}else if (m_nDownFileType == FILE_TYPE_MP3){
							downloadTask.execute(url, strFileName + ".mp3");
						} else {
							downloadTask.execute(url, strFileName + ".mp4");
						}

						// The cancel listener is attached after execute; the dialog can be
						// cancelled only until the first progress update turns cancellation off.
						progressBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								downloadTask.cancel(true);
							}
						});
					}
				});
				builder.show();
			}else{
				final mp4_DownloadFilesTask downloadTask = new mp4_DownloadFilesTask(activity, progressBar);

				if (m_nDownFileType == FILE_TYPE_MP4)
				{
					downloadTask.execute(url, strFileName + ".mp4");
				}else if (m_nDownFileType == FILE_TYPE_MP3){
					downloadTask.execute(url, strFileName + ".mp3");
				} else {
					downloadTask.execute(url, strFileName + ".mp4");
				}

				progressBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						downloadTask.cancel(true);
					}
				});
			}
		}
	}

	public static void mp4_playVideo(Context context, String strVideo)
	{
		File file = new File(strVideo);

		Uri videoURI = FileProvider.getUriForFile(context, context.getString(R.string.app_packname) + ".fileprovider", file);

		Intent mp4Intent = new Intent(Intent.ACTION_VIEW);
		mp4Intent.setDataAndType(videoURI, "video/*");

		if (mp4Intent.resolveActivity(context.getPackageManager()) != null)
		{
			mp4Intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			context.startActivity(Intent.createChooser(mp4Intent, null));
		}
	}

	/**
	 * Params are the intercepted file URL and the video id. The background step looks up the
	 * title, and the UI step shows a hint and passes URL and title to Mp4_DownloadFile.
	 */
	private class GetVideoFileJSONDataTask extends AsyncTask<String, Void, String>
	{
		/**
		 * Created with the task, which happens on the UI thread inside shouldOverrideUrlLoading.
		 */
		ProgressDialog asyncDialog = new ProgressDialog(activity);

		String strVideoUrl;
		String strVid;
		String strFileNameTemp;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

			// Dialog에 출력할 메시지를 지정한다.
			asyncDialog.setMessage(activity.getString(R.string.download_dlg_message));

			// ProgressDialog 를 화면에 표시한다.
			asyncDialog.show();
		}

		@Override
		protected String doInBackground(String... params)
		{
			strVideoUrl = params[0];

			strVid = params[1];

			try
			{
				String strTitleUrl = "https://www.youtube.com/watch?v=" + params[1];

				// getVideoTitle does network I/O, so it must stay in doInBackground; the watch URL
				// is URL-encoded before it is put into the oEmbed query.
				strFileNameTemp = getVideoTitle(Util.getURLEncode(strTitleUrl));

				// An empty title means the lookup failed, so the video id is used as the file
				// name.
				if (strFileNameTemp.equals(""))
				{
					strFileNameTemp = params[1];
				}

				return "success";
			}catch(NumberFormatException e){
				return "error";
			}
		}

		@Override
		protected void onPostExecute(String result)
		{
			if (asyncDialog.isShowing())
			{
				asyncDialog.dismiss();
			}

			// On "error" only the dialog is dismissed; no download starts.
			if ("success".equals(result)){
				if (m_nDownFileType == FILE_TYPE_MP4)
				{
					m_Mp4_TextView.setText(R.string.player_select_all_text4);
					m_Mp4_TextView.setVisibility(View.VISIBLE);
				}else{
					m_Mp4_TextView.setText(R.string.player_select_all_text3);
					m_Mp4_TextView.setVisibility(View.VISIBLE);
				}

				Mp4_DownloadFile(strVideoUrl, strFileNameTemp);
			}
		}
	}

	/**
	 * Reads the "title" field from the YouTube oEmbed JSON for an already-encoded video URL. A
	 * null input or any exception, such as a network or JSON error, gives an empty string; it
	 * blocks, so call it off the UI thread.
	 */
	public static String getVideoTitle(String videoUrl)
	{
		JSONObject videoInfo = null;

		if (null != videoUrl)
		{
			try
			{
				URL url = new URL("https://www.youtube.com/oembed?url=" + videoUrl + "&format=json");
				videoInfo = new JSONObject(IOUtils.toString(url));
				return videoInfo.getString("title");
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		return "";
	}

	/**
	 * Params are the download URL and the file name. It holds a partial wake lock while copying,
	 * reports percent progress, then media-scans and opens the file by extension; its path and
	 * outputFile fields hide the outer static ones.
	 */
	public static class mp4_DownloadFilesTask extends AsyncTask<String, String, Long>
	{
		private ProgressDialog progressBar;
		private Context context;
		private PowerManager.WakeLock mWakeLock;
		File path,outputFile;
		String strFileName;

		public mp4_DownloadFilesTask(Context context, ProgressDialog mProgressBar)
		{
			this.context = context;
			this.progressBar = mProgressBar;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			// The partial wake lock keeps the CPU running with the screen off; it is released in
			// the finally block of doInBackground.
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
			mWakeLock.acquire();

			progressBar.show();
		}

		@Override
		protected Long doInBackground(String... params)
		{
			InputStream input = null;
			OutputStream output = null;
			long nFileLength = -1;

			try
			{
				URL url = new URL(params[0]);
				// This connection only supplies the content length; openStream below opens a
				// second connection for the body.
				URLConnection connection = url.openConnection();
				connection.connect();
				// getContentLength gives -1 when the length is unknown; then no progress is
				// published and the dialog stays indeterminate.
				nFileLength = connection.getContentLength();

				input = new BufferedInputStream(url.openStream(), 8192);

				//SAVE FILE
				path = Util.GetDownLoadFilePath();
				outputFile = new File(path, params[1]);
				strFileName = params[1];
				output = new FileOutputStream(outputFile);

				byte data[] = new byte[1024];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1)
				{
					// On cancel the partial file is deleted and -1 returned; the finally block
					// still closes the streams and releases the wake lock.
					if (isCancelled())
					{
						input.close();
						outputFile.delete();
						return (long)-1;
					}

					total += count;
					try
					{
						if (nFileLength > 0)
						{
							// Multiplying the long total before dividing avoids int overflow; e.g.
							// 512000 of 1024000 bytes gives "50".
							publishProgress("" + (int) ((total * 100) / nFileLength), params[1]);
						}
					}catch(Exception e){
					}

					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();

				// Returns the byte count copied; any exception gives -1, which onPostExecute
				// treats as a failure.
				return total;
			}catch(Exception e){
				return (long)-1;
			}finally{
				try
				{
					if (output != null)
					{
						output.close();
					}

					if (input != null)
					{
						input.close();
					}
				}catch(IOException ignored){
				}

				mWakeLock.release();
			}
		}

		/**
		 * The first update switches the dialog to a 0 to 100 bar, shows the file name and stops
		 * the user from cancelling from then on.
		 */
		protected void onProgressUpdate(String... progress)
		{
			super.onProgressUpdate(progress);

			try
			{
				progressBar.setIndeterminate(false);
				progressBar.setMax(100);
				progressBar.setProgress(Integer.parseInt(progress[0]));
				progressBar.setMessage(progress[1]);
				progressBar.setCancelable(false);
			}catch(Exception e){
			}
		}

		/**
		 * Runs on the UI thread after cancel: dismisses the dialog, posts a toast through the main
		 * activity and drops the dialog reference.
		 */
		@Override
		protected void onCancelled()
		{
			try
			{
				if (progressBar != null && progressBar.isShowing())
				{
					progressBar.dismiss();
				}

				((MainListActivity)MainListActivity.mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, context.getString(R.string.videodown_calcel_message), Toast.LENGTH_SHORT).show();
					}
				});
			}catch(Exception e){
			}finally{
				progressBar = null;
			}
		}

		@Override
		protected void onCancelled(Long result)
		{
			try
			{
				if (progressBar != null && progressBar.isShowing())
				{
					progressBar.dismiss();
				}

				((MainListActivity)MainListActivity.mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, context.getString(R.string.videodown_calcel_message), Toast.LENGTH_SHORT).show();
					}
				});
			}catch(Exception e){
			}finally{
				progressBar = null;
			}
		}

		/**
		 * Runs on the UI thread with the byte count; zero or -1 shows the error toast.
		 */
		@Override
		protected void onPostExecute(Long result)
		{
			super.onPostExecute(result);

			try
			{
				if (progressBar != null && progressBar.isShowing())
				{
					progressBar.dismiss();
				}
			}catch(Exception e){
			}finally{
				progressBar = null;
			}

			if (result <= 0)
			{
				Toast.makeText(context, context.getString(R.string.videodown_error_message2), Toast.LENGTH_LONG).show();
			}else{
				try
				{
					// The success toast appends the byte count.
					Toast.makeText(context, context.getString(R.string.videodown_finish_message) + result.toString(), Toast.LENGTH_LONG).show();

					{
						// The scan broadcast makes the new file visible to media apps before it is
						// opened.
						Intent mediaIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						mediaIntent.setData(Uri.fromFile(outputFile));
						context.sendBroadcast(mediaIntent);
					}

					// The viewer is chosen from the extension in the stored file name, with video
					// as the default.
					if (strFileName.contains(".mp4"))
					{
						mp4_playVideo(context, outputFile.getPath());
					}else if (strFileName.contains(".mp3")){
						playVideo(context, outputFile.getPath());
					}else{
						mp4_playVideo(context, outputFile.getPath());
					}
				}catch (Exception ex){}
			}
		}
	}

	/**
	 * Params are a primary URL, a file name and a suffix for a fallback server. It probes the
	 * primary URL, switches to the "mp3_api_2" setting plus the suffix if that probe is not HTTP
	 * 200, then downloads into the outer static path and outputFile and always opens the result as
	 * audio.
	 */
	public static class DownloadFilesTask extends AsyncTask<String, String, Long>
	{
		private ProgressDialog progressBar;
		private Context context;
		private PowerManager.WakeLock mWakeLock;
		boolean bProgressCheck = false;

		public DownloadFilesTask(Context context, ProgressDialog mProgressBar)
		{
			this.context = context;
			this.progressBar = mProgressBar;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
			mWakeLock.acquire();

			// Unlike mp4_DownloadFilesTask, the bar is determinate and non-cancelable from the
			// start.
			progressBar.setIndeterminate(false);
			progressBar.setMax(100);
			progressBar.setCancelable(false);

			progressBar.show();
		}

		@Override
		protected Long doInBackground(String... params)
		{
			String url = "";

			String strFileName = params[0];
			HttpURLConnection con = null;

			try
			{
				URL url_ProgressCheck = new URL(strFileName);
				con = (HttpURLConnection) url_ProgressCheck.openConnection();
				// The probe waits at most ten seconds to connect and ten to read, sends no cache
				// and uses the same user agent as the download.
				con.setConnectTimeout(10000);
				con.setReadTimeout(10000);
				con.setDefaultUseCaches(false);
				con.setUseCaches(false);
				con.setRequestProperty("User-Agent", "PRDownloader");
				con.connect();

				int resCode = con.getResponseCode();

				// Only a 200 response keeps the primary URL; any other code or a caught exception
				// selects the fallback.
				if(resCode == HttpURLConnection.HTTP_OK)
				{
					bProgressCheck = true;

					con.disconnect();
				}else{
					bProgressCheck = false;
					con.disconnect();
				}
			}catch (MalformedURLException e){
				bProgressCheck = false;
				e.printStackTrace();
			}catch (ConnectTimeoutException e){
				bProgressCheck = false;
				e.printStackTrace();
			}catch (NumberFormatException e){
				bProgressCheck = false;
				e.printStackTrace();
			}catch (IOException e){
				bProgressCheck = false;
				e.printStackTrace();
			}

			if (!bProgressCheck)
			{
				// Fall back to the mp3 server URL from the settings
				String strCompanyMp3FileServerUrl = CommonSharedPreferences.getPreferencesStringData(context, "settings", "mp3_api_2");
				url = strCompanyMp3FileServerUrl + params[2];

			}else{
				url = params[0];
			}

			InputStream input = null;
			OutputStream output = null;
			long nFileLength = -1;

			try
			{
				URL fileUrl = new URL(url);
				URLConnection connection = fileUrl.openConnection();
				connection.setRequestProperty("User-Agent", "PRDownloader");
				connection.connect();
				nFileLength = connection.getContentLength();

				input = new BufferedInputStream(fileUrl.openStream(), 8192);

				//SAVE FILE
				path = Util.GetDownLoadFilePath();
				outputFile = new File(path, params[1]);
				output = new FileOutputStream(outputFile);

				byte data[] = new byte[1024];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1)
				{
					// On cancel it returns -1; the finally block closes the streams and releases
					// the wake lock.
					if (isCancelled())
					{
						input.close();
						return (long)-1;
					}

					total += count;
					if (nFileLength > 0)
					{
						// Same percent formula as mp4_DownloadFilesTask.
						publishProgress("" + (int) ((total * 100) / nFileLength), params[1]);
					}

					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();

				return total;
			}catch(Exception e){
				return (long)-1;
			}finally{
				try
				{
					if (output != null)
					{
						output.close();
					}

					if (input != null)
					{
						input.close();
					}
				}catch(IOException ignored){
				}

				mWakeLock.release();
			}
		}

		/**
		 * Only the percent and the file name change here, because onPreExecute already set the bar
		 * up.
		 */
		protected void onProgressUpdate(String... progress)
		{
			super.onProgressUpdate(progress);

			try
			{
				progressBar.setProgress(Integer.parseInt(progress[0]));
				progressBar.setMessage(progress[1]);
			}catch(Exception e){
			}
		}

		@Override
		protected void onCancelled()
		{
			try
			{
				if (progressBar != null && progressBar.isShowing())
				{
					progressBar.dismiss();
				}

				((MainListActivity)MainListActivity.mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, context.getString(R.string.videodown_calcel_message), Toast.LENGTH_SHORT).show();
					}
				});
			}catch(Exception e){
			}finally{
				progressBar = null;
			}
		}

		@Override
		protected void onCancelled(Long result)
		{
			try
			{
				if (progressBar != null && progressBar.isShowing())
				{
					progressBar.dismiss();
				}

				((MainListActivity)MainListActivity.mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, context.getString(R.string.videodown_calcel_message), Toast.LENGTH_SHORT).show();
					}
				});
			}catch(Exception e){
			}finally{
				progressBar = null;
			}
		}

		@Override
		protected void onPostExecute(Long result)
		{
			super.onPostExecute(result);

			try
			{
				if (progressBar != null && progressBar.isShowing())
				{
					progressBar.dismiss();
				}
			}catch(Exception e){
			}finally{
				progressBar = null;
			}

			// Zero or -1 bytes counts as a failure; the messages come from the main activity's
			// resources.
			if (result <= 0)
			{
				Toast.makeText(context, MainListActivity.mContext.getString(R.string.download_finish_error), Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(context, MainListActivity.mContext.getString(R.string.download_finish_ok), Toast.LENGTH_LONG).show();

				{
					Intent mediaIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					mediaIntent.setData(Uri.fromFile(outputFile));
					context.sendBroadcast(mediaIntent);
				}

				// Always opened with the audio viewer, whatever the file extension.
				playVideo(context, outputFile.getPath());
			}
		}
	}
}
