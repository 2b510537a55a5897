/*
 * Shows a web page in a WebView with a title bar, a back button and a load progress bar, launched
 * through start with a title and URL passed as intent extras. onCreate looks up the views and
 * wires the back button, then configures the WebView, which ends in loadPage: it reads the extras,
 * reports a screen view and loads the URL. When a page finishes, injected script hands the whole
 * document to HtmlBridge. HtmlBridge pulls out the text between the title tags with extractBetween
 * and posts it to handler, so the title view is set on the main thread, and only while no title is
 * showing.
 */
package cc.dorledex.minor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.dorledex.minor.BaseActivity;
import cc.dorledex.minor.common.util.AppLogger;
import cc.dorledex.minor.common.util.AppUtil;

import java.util.HashMap;
import java.util.Map;

public class WebActivity extends BaseActivity implements View.OnClickListener {


    private TextView titleView;

    private ProgressBar progressBar;

    private WebView webView;



    private View backButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cc.dorledex.minor.R.layout.activity_web);
        // Order matters: configWebView ends by calling loadPage, which writes to titleView and
        // progressBar, so the views must be looked up before it runs.
        initViews();
        bindListeners();
        configWebView();
    }

    /**
     * A null context is ignored and nothing starts. The two extra keys are the ones loadPage reads
     * back; an empty url leaves the page blank, while an empty title lets the page's own title be
     * shown instead.
     */
    public static void start(Context context,String title,String url){
        if (context != null){
            Intent i = new Intent(context,WebActivity.class);
            i.putExtra("web_title",title);
            i.putExtra("web_url",url);
            context.startActivity(i);
        }
    }

    private void initViews(){
        titleView = findViewById(cc.dorledex.minor.R.id.actionbar_title);
        backButton = findViewById(cc.dorledex.minor.R.id.actionbar_back_btn);
        progressBar = findViewById(cc.dorledex.minor.R.id.web_activity_pb);
        webView = findViewById(cc.dorledex.minor.R.id.web_activity_wb);
        // Starts empty so HtmlBridge.showHTML, which only acts while the title is empty, can fill
        // it from the page when no title extra was passed.
        titleView.setText("");
    }

    private void bindListeners(){
        backButton.setOnClickListener(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configWebView(){
        webView.getSettings().setJavaScriptEnabled(true);

        // With a stored token, pages follow normal HTTP cache rules; without one, any cached copy
        // is used even if stale, and the network only when nothing is cached.
        if(!TextUtils.isEmpty(AppUtil.getToken())){
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }else{
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        // Appends a marker token to the default user agent, which every request from this WebView
        // then carries.
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " METRO");
        loadPage();
    }




    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case cc.dorledex.minor.R.id.actionbar_back_btn:
                finish();
                break;
        }
    }

    /**
     * Built while the activity is constructed on the main thread, so messages are handled there;
     * bridge calls arrive on a WebView background thread and must not set the title themselves.
     * Only messages with the code set in showHTML and a non-null obj change the title; others are
     * consumed and ignored.
     */
    private Handler handler = new Handler( new Handler.Callback(){

        @Override
        public boolean handleMessage(Message msg) {

            if(msg.what==0x1001&&msg.obj!=null){
                titleView.setText(String.valueOf(msg.obj));
            }

            return true;
        }
    });

    /**
     * Exposed to page script as window.HtmlViewer in loadPage; its method is reached through the
     * script injected in onPageFinished.
     */
    private class HtmlBridge {

        @JavascriptInterface
        public void showHTML(String html) {
            AppLogger.error(TAG,""+titleView.getText());
            // Does nothing once a title is shown, whether from the intent extra or an earlier
            // page, so later pages in the same view never replace it.
            if(TextUtils.isEmpty(titleView.getText())&&!TextUtils.isEmpty(html)) {

                // Example: for '<html><head><title>News</title></head>...' this yields 'News';
                // with no title tag or an empty one it yields an empty string and nothing is
                // posted.
                String title = extractBetween(html, "<title>", "</title>", false);
                AppLogger.error(TAG,""+title);

                if (!TextUtils.isEmpty(title)) {
                    AppLogger.error(TAG,"");
                    Message message=handler.obtainMessage();
                    message.what=0x1001;
                    message.obj=title;
                    handler.sendMessage(message);
                }


            }
        }

    }

    private void loadPage(){

        Intent i = getIntent();
        if(i!=null) {
            String title = i.getStringExtra("web_title");
            String url =i.getStringExtra("web_url");
            AppLogger.error(TAG,"web  Url"+url +",title:"+title);
            // Without a URL nothing is loaded and no clients or listeners are attached, leaving an
            // empty page.
            if (!TextUtils.isEmpty(url)) {
                AppLogger.warn("WebActivity", "WebActivity 加载的title === " + title +""+ url);
                if(!TextUtils.isEmpty(title)){
                    titleView.setText(title);
                }
                Map<String, Object> params = new HashMap<>();
                // A null title is reported as an empty string so the analytics map never holds
                // null.
                params.put("page_title", title == null ? "" : title);
                params.put("webpage_url", url);
                trackScreen("$AppViewScreen", params);

                webView.loadUrl(url);
                webView.getSettings().setJavaScriptEnabled(true);
                // The name registered here must match the window.HtmlViewer object that the script
                // injected in onPageFinished calls.
                webView.addJavascriptInterface(new HtmlBridge(), "HtmlViewer");
                webView.setWebChromeClient(new WebChromeClient() {
                                               @Override
                                               public void onProgressChanged(WebView view, int newProgress) {
                                                   // At 100 the bar is hidden; any lower value makes it
                                                   // visible again, so a new navigation shows progress
                                                   // after an earlier one finished.
                                                   if (newProgress == 100) {
                                                       progressBar.setVisibility(View.INVISIBLE);
                                                   } else {
                                                       if (View.INVISIBLE == progressBar.getVisibility()) {
                                                           progressBar.setVisibility(View.VISIBLE);
                                                       }
                                                       progressBar.setProgress(newProgress);
                                                   }
                                                   super.onProgressChanged(view, newProgress);
                                               }
                                           });
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Both http and https links stay inside this WebView; any other scheme
                        // goes to whatever app resolves ACTION_VIEW for it.
                        if(url == null) return false;
                        if (url.startsWith("https") || url.startsWith("http")) {
                            view.loadUrl(url);
                            return true;
                        } else {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                WebActivity.this.startActivity(intent);
                                return true;
                            } catch (Exception e) {
                                return true;
                            }
                        }
                    }


                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        // Any certificate error cancels the load instead of proceeding, so such
                        // pages do not display.
                        handler.cancel();
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // Runs script in the loaded page that wraps the html element's inner
                        // markup in html tags and passes it as one string to HtmlBridge.showHTML.
                        webView.loadUrl("javascript:window.HtmlViewer.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                        super.onPageFinished(view, url);

                    }


                });
                webView.setDownloadListener(new DownloadListener() {
                    @Override
                    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                        // Downloads are not handled in the app; the file URL is handed to whatever
                        // app resolves ACTION_VIEW for it.
                        Uri u = Uri.parse(url);
                        Intent i = new Intent(Intent.ACTION_VIEW, u);
                        startActivity(i);
                    }
                });


            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView before the activity's own teardown; it must not be used after this.
        webView.destroy();
        super.onDestroy();
    }

    /**
     * 取出 html 字符串中 beforeTag 与 afterTag 之间的内容
     * */
    public String extractBetween(String string, String beforeTag, String afterTag, boolean includeTag) {
        // Empty input or tags give an empty string. afterTag is searched from beforeTag's
        // position, so a closing tag that comes earlier is skipped. Example: in
        // '<html><title>Hi</title></html>', '<title>' is at 6 with length 7 and '</title>' is at
        // 15; since 13 < 15 the result is 'Hi', or '<title>Hi</title>' when includeTag is true.
        String result = "";
        if (TextUtils.isEmpty(string)||TextUtils.isEmpty(beforeTag)||TextUtils.isEmpty(afterTag)) {
            return result;
        }
        int beforeTagIndex = string.indexOf(beforeTag);
        int afterTagIndex = string.indexOf(afterTag, beforeTagIndex);
        if (includeTag) {
            if(beforeTagIndex>=0&&beforeTagIndex + beforeTag.length() < afterTagIndex + afterTag.length()){
                result = string.substring(beforeTagIndex, afterTagIndex + afterTag.length());
            }
        } else {
            // A missing opening tag gives -1 and fails the first check; a missing closing tag
            // gives -1 and fails the second; adjacent tags such as '<title></title>' give equal
            // positions and also return empty.
            if(beforeTagIndex>=0&&beforeTagIndex + beforeTag.length() < afterTagIndex){
                result = string.substring(beforeTagIndex + beforeTag.length(), afterTagIndex);
            }
        }
        return result;
    }
}
