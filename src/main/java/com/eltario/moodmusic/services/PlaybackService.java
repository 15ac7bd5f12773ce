/*
 * Shows a floating overlay window whose WebView plays a YouTube playlist through the iframe API,
 * and lets the user drag it around the screen. onCreate runs init once; init inflates the layout,
 * has initPlayer build the HTML template and set up the WebView, then adds the view to the
 * WindowManager at the last saved position. Each onStartCommand fills the template's single %s
 * placeholder with the escaped video list from the intent and reloads the page. onTouch moves the
 * window while dragging and writes its final position to shared preferences, which init reads the
 * next time the service is created. The close button and stopService from the screen-off receiver
 * both end in onDestroy, which removes the window.
 */
package com.eltario.moodmusic.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.eltario.moodmusic.R;

import timber.log.Timber;

/**
 * Main class for creating a floating view window for video playback.
 * Video is played via a HTML iframe and embedded Youtube videos.
 *
 */
public class PlaybackService extends Service implements View.OnTouchListener {

   // Floating view
   private WindowManager wm;
   /**
    * Root of the overlay; it is added to and removed from the WindowManager, and its layout params
    * are read and rewritten in onTouch.
    */
   private View dialogPlaybackLayout;
   private LinearLayout layoutHeader;
   /**
    * Created in initPlayer, reloaded on every start command and destroyed by the close button.
    */
   private WebView webViewPlayer;

   // Shared prefs
   private SharedPreferences settings;

   // Drag position tracking of the floating window
   float offsetX, offsetY;
   /**
    * Window position captured at ACTION_DOWN.
    */
   private int initialX, initialY;
   /**
    * Touch point relative to the window's top-left corner, not the raw screen point, so the
    * grabbed spot stays under the finger while dragging.
    */
   private float initialTouchX, initialTouchY;

   // Playback data
   private String playerHTMLData;
   
   @Override
   public void onCreate() {
      Timber.d("PlaybackService is created");
      super.onCreate();

      // Must complete before the first onStartCommand, which uses webViewPlayer and playerHTMLData
      // set here.
      init(); // Initialize the components and floating view.
   }

   /**
    * Called every time when the service starts.
    *
    * @return  The return value indicates what semantics the system should
    *          use for the service's current started state.  It may be one of the
    *          constants associated with the {@link #START_CONTINUATION_MASK} bits.
    * @see     #stopSelf()
    */
   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      Timber.d("PlaybackService start Command called");

      // Load the video-list HTML data in the WebView
      String videoListHTMLData = playerHTMLData;
      // If the intent is null or has no "music_video_list" extra, the template is loaded unchanged
      // with its placeholder unfilled.
      if(intent != null && intent.hasExtra("music_video_list")){
         // The template has exactly one %s and no other percent signs, so String.format only fills
         // the playlist slot; that slot sits inside single quotes in the script, which is why the
         // value is escaped first.
         videoListHTMLData = String.format(playerHTMLData, escapeJavaScriptString(intent.getStringExtra("music_video_list")));
      }
      Timber.d("Loading Youtube Player as HTML\n%s", videoListHTMLData);
      // Using the YouTube host as base URL gives the page that origin instead of a data: origin;
      // the same HTML is loaded again on each start command, which restarts the player.
      webViewPlayer.loadDataWithBaseURL("https://www.youtube.com", videoListHTMLData, "text/html", "UTF-8", null);

      return super.onStartCommand(intent, flags, startId);
   }

   /**
    * Escapes a value for use inside a single-quoted JavaScript string literal.
    */
   private static String escapeJavaScriptString(String value) {
      // A null value becomes the four letters null, which lands inside the quotes in the template
      // and becomes the string 'null' in the page.
      if (value == null) {
         return "null";
      }
      // Initial capacity is only a lower bound, since each escaped char grows to six.
      StringBuilder escaped = new StringBuilder(value.length());
      for (int i = 0; i < value.length(); i++) {
         char c = value.charAt(i);
         // Only ASCII letters, digits, comma, hyphen, underscore, period and space are kept as
         // they are, so a comma-separated id list passes through unchanged.
         if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                 || c == ',' || c == '-' || c == '_' || c == '.' || c == ' ') {
            escaped.append(c);
         } else {
            escaped.append(String.format("\\u%04x", (int) c));
         }
      }
      return escaped.toString();
   }

   @Nullable
   @Override
   public IBinder onBind(Intent intent) {
      // Binding is not supported; the service is only started and stopped.
      return null;
   }

   @Override
   public void onDestroy() {
      Timber.d("PlaybackService is destroyed");

      // Stopping foreground will also cancel any associated notification.
      stopForeground(true);

      // Undoes the addView in init so the overlay disappears when the service ends, whether
      // through the close button or stopService.
      wm.removeView(dialogPlaybackLayout); // Remove the floating window view
      super.onDestroy();
   }

   /**
    * Initialize the view, references and components.
    */
   private void init(){
      // Define the window manager and layout settings
      wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

      // Fetch shared preferences container
      settings = PreferenceManager.getDefaultSharedPreferences(this);

      // Inflate view from XML
      LayoutInflater vi = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // Inflated with a null parent because the view is attached straight to the WindowManager
      // rather than to a view hierarchy.
      dialogPlaybackLayout = vi.inflate(R.layout.dialog_playback, null);


      // Add a touch listener to view
      dialogPlaybackLayout.setOnTouchListener(this);

      // Get reference to the header layout
      layoutHeader = dialogPlaybackLayout.findViewById(R.id.layoutHeader);

      // Add an onclick listener on close image view
      ImageView imageViewClose= dialogPlaybackLayout.findViewById(R.id.imageViewClose);
      // stopSelf makes the system call onDestroy, which removes the window; the WebView is stopped
      // and destroyed here so playback does not continue.
      imageViewClose.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            Timber.d("Close button click event on %s", PlaybackService.this);
            stopForeground(true);
            stopSelf();
            // Checked because initPlayer sets this field after the listener is registered.
            if(webViewPlayer != null){
               webViewPlayer.stopLoading();
               webViewPlayer.destroy();
            }
         }
      });

      // Initialize the player components
      initPlayer();

      // Define the layout type
      int LAYOUT_FLAG;
      // From Android O the overlay window type is TYPE_APPLICATION_OVERLAY and the older
      // system-alert type is used before it; both need the draw-over-other-apps permission for
      // addView to succeed.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
      } else {
         LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
      }

      // Define the layout parameters
      final WindowManager.LayoutParams params=new WindowManager.LayoutParams(
              WindowManager.LayoutParams.WRAP_CONTENT,
              WindowManager.LayoutParams.WRAP_CONTENT,
              LAYOUT_FLAG,
              WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
              PixelFormat.TRANSLUCENT);

      //Specify the view position
      params.gravity = Gravity.TOP | Gravity.START;

      // Restore the last saved window position, or use the default offset
      params.x = settings.getInt("params_play_window_x", 250);
      // These keys are written by onTouch on ACTION_UP; with TOP|START gravity they are pixel
      // offsets from the top-left corner, the same frame onTouch compares against raw screen
      // coordinates, and 250 is used when nothing has been saved.
      params.y = settings.getInt("params_play_window_y", 250);

      // Add the view to the window
      wm.addView(dialogPlaybackLayout, params);
   }

   /**
    * Initializes the Playback Player components.
    */
   private void initPlayer() {
      // HTML page to be loaded in Youtube player, with list of video-ids provided by the calling activity.
      playerHTMLData = "<!DOCTYPE html>\n" +
              "<html>\n" +
              "  <head>\n" +
              "   <link rel=\"stylesheet\" href=\"https://fonts.googleapis.com/icon?family=Material+Icons\">\n" +
              "   <style>\n" +
              "       body {\n" +
              "          margin: 0 !important;\n" +
              "           padding: 0 !important;\n" +
              "           background-color: #000;\n" +
              "         }\n" +
              "      .player-controls-container {\n" +
              "        text-align: center;\n" +
              "        width: 680px;\n" +
              "        display: none;\n" +
              "      }\n" +
              "     .player-controls {\n" +
              "       font-size: 120px;\n" +
              "       color: rgba(255, 255, 255, 1);\n" +
              "       vertical-align: middle;\n" +
              "       margin: 12px;\n" +
              "       cursor: pointer;\n" +
              "     }\n" +
              "     .player-controls-big {\n" +
              "     }\n" +
              "   </style>\n" +
              "  </head>\n" +
              "  <body>\n" +
              "    <div id=\"test\" style=\"color: #FFF;\"></div>\n" +
              "    <div id=\"player\"></div>\n" +
              "    <div class=\"player-controls-container\">\n" +
              "      <i id=\"prev\" class=\"material-icons player-controls\">fast_rewind</i>\n" +
              "      <i id=\"play-toggle\" class=\"material-icons player-controls player-controls-big\">pause_circle_outline</i>\n" +
              "      <i id=\"next\" class=\"material-icons player-controls\">fast_forward</i>\n" +
              "      <i id=\"mute-toggle\" class=\"material-icons player-controls\">volume_up</i>\n" +
              "    </dv>\n" +
              "\n" +
              "   <script src=\"https://ajax.googleapis.com/ajax/libs/jquery/2.1.1/jquery.min.js\"></script>\n" +
              "    <script>\n" +
              "      var tag = document.createElement('script');\n" +
              "      tag.src = \"https://www.youtube.com/iframe_api\";\n" +
              "      var firstScriptTag = document.getElementsByTagName('script')[0];\n" +
              "      firstScriptTag.parentNode.insertBefore(tag, firstScriptTag);\n" +
              "\n" +
              "      var player;\n" +
              "      var playlistVideos = '%s';\n" +
              "      function onYouTubeIframeAPIReady() {\n" +
              "        player = new YT.Player('player', {\n" +
              "          width: '680px',\n" +
              "          height: '510px',\n" +
              "          playerVars: {\n" +
              "           playlist: playlistVideos,\n" +
              "           controls: 0,\n" +
              "           enablejsapi: 1,\n" +
              "           loop: 1,\n" +
              "           rel: 0,\n" +
              "           showinfo: 0\n" +
              "          },\n" +
              "          events: {\n" +
              "            'onReady': onPlayerReady,\n" +
              "            'onError': onPlayerError,\n" +
              "            'onStateChange': onPlayerStateChange\n" +
              "          }\n" +
              "        });\n" +
              "      }\n" +
              "\n" +
              "\n" +
              "      $('#prev').on('click', function () {\n" +
              "          player.previousVideo()\n" +
              "      });\n" +
              "      $('#play-toggle').on('click', function() {\n" +
              "          var play_toggle = $(this);\n" +
              "\n" +
              "          if(player.getPlayerState() == 1){\n" +
              "              player.pauseVideo();\n" +
              "              play_toggle.text('play_circle_outline');\n" +
              "          }\n" +
              "          else{\n" +
              "              player.playVideo();\n" +
              "              play_toggle.text('pause_circle_outline');\n" +
              "          }\n" +
              "      });\n" +
              "      $('#next').on('click', function () {\n" +
              "          player.nextVideo()\n" +
              "      });\n" +
              "      $('#mute-toggle').on('click', function() {\n" +
              "          var mute_toggle = $(this);\n" +
              "\n" +
              "          if(player.isMuted()){\n" +
              "              player.unMute();\n" +
              "              mute_toggle.text('volume_up');\n" +
              "          }\n" +
              "          else{\n" +
              "              player.mute();\n" +
              "              mute_toggle.text('volume_off');\n" +
              "          }\n" +
              "      });\n" +
              "\n" +
              "      function onPlayerReady(event) {\n" +
              "        event.target.playVideo();\n" +
              "      }\n" +
              "      function onPlayerStateChange(event) {\n" +
              "        var playerStatus = event.data;\n" +
              "        var playerStatusHumanDesc = \"unknown\";\n" +
              "        var play_toggle = $('#play-toggle');\n" +
              "        $('.player-controls-container').hide();\n" +
              "        if (playerStatus == -1) {\n" +
              "          playerStatusHumanDesc = \"unstarted\";\n" +
              "        } else if (playerStatus == 0) {\n" +
              "          playerStatusHumanDesc = \"ended\";\n" +
              "        } else if (playerStatus == 1) {\n" +
              "          playerStatusHumanDesc = 'playing';\n" +
              "          play_toggle.text('pause_circle_outline');\n" +
              "          $('.player-controls-container').show();\n" +
              "        } else if (playerStatus == 2) {\n" +
              "          playerStatusHumanDesc = 'paused';\n" +
              "          play_toggle.text('play_circle_outline');\n" +
              "          $('.player-controls-container').show();\n" +
              "        } else if (playerStatus == 3) {\n" +
              "          playerStatusHumanDesc = \"buffering\";\n" +
              "        } else if (playerStatus == 5) {\n" +
              "          playerStatusHumanDesc = \"video cued\";\n" +
              "          player.playVideo();\n" +
              "        }\n" +
              "      }\n" +
              "      function onPlayerError (event) {\n" +
              "          player.nextVideo();\n" +
              "          var errorHumanDesc = \"unknown \"+event.data;\n" +
              "          switch(event.data) {\n" +
              "          \tcase 2:\n" +
              "                    errorHumanDesc = \"invalid id\";\n" +
              "                    break;\n" +
              "          \tcase 100:\n" +
              "                    errorHumanDesc = \"not found\";\n" +
              "                    break;\n" +
              "          \tcase 101:\n" +
              "          \tcase 150:\n" +
              "                    errorHumanDesc = \"not allowed\";\n" +
              "                    break;\n" +
              "          \t};\n" +
              "       }" +
              "    </script>\n" +
              "  </body>\n" +
              "</html>\n";

      // Get reference to the WebView
      webViewPlayer = dialogPlaybackLayout.findViewById(R.id.webView);

      // Initialize webview attributes
      WebSettings webSettings = webViewPlayer.getSettings();
      // Needed because onPlayerReady and the cued-video branch call playVideo with no user tap.
      webSettings.setMediaPlaybackRequiresUserGesture(false);
      webSettings.setDomStorageEnabled(true);
      // The page depends on scripts: it loads the iframe API and jQuery, and all player controls
      // are jQuery click handlers.
      webSettings.setJavaScriptEnabled(true);
      webSettings.setUseWideViewPort(true);
      webSettings.setLoadWithOverviewMode(true);
      webSettings.setSupportZoom(false);
      webSettings.setBuiltInZoomControls(false);
      webSettings.setDisplayZoomControls(false);
      webViewPlayer.setWebChromeClient(new WebChromeClient());
      webViewPlayer.setLayerType(View.LAYER_TYPE_HARDWARE , null);
      webViewPlayer.setHorizontalScrollBarEnabled(false);
      webViewPlayer.setVerticalScrollBarEnabled(false);
   }

   @Override
   public boolean onTouch(final View view, MotionEvent event) {
      Timber.d("Touch event occurred");
      // Read from the view on each event so it reflects the position set by the last
      // updateViewLayout.
      WindowManager.LayoutParams paramsT = (WindowManager.LayoutParams) dialogPlaybackLayout.getLayoutParams();

      // Only the unmasked action is compared, so other actions such as secondary pointers fall
      // through to return false.
      switch (event.getAction()){
         case MotionEvent.ACTION_DOWN:
            Timber.v("Touch event on view by id %s ACTION_DOWN (%f, %f) vs params(%d, %d)", view.getId(), event.getRawX(), event.getRawY(), paramsT.x, paramsT.y);

            // remember the initial position.
            initialX = paramsT.x;
            initialY = paramsT.y;

            // get the touch location
            initialTouchX = event.getRawX() - initialX;
            // Example: window at x 250 and a finger down at raw x 300 gives initialTouchX 50.
            initialTouchY = event.getRawY() - initialY;

            Timber.v("**************************");
            break;
         case MotionEvent.ACTION_UP:
            Timber.v("**************************");
            // Saving on release rather than on each move writes preferences once per drag, and
            // init restores this position when the service is next created.
            settings.edit()
                    .putInt("params_play_window_x", paramsT.x)
                    .putInt("params_play_window_y", paramsT.y)
                    .apply();
            Timber.v("Touch event ACTION_UP");
            return true;
         case MotionEvent.ACTION_MOVE:
            // Raw point minus the grab offset is the new window origin; continuing the example, a
            // finger moved to raw x 400 gives offsetX 350, so the window moves by the same 100
            // pixels the finger did.
            offsetX = event.getRawX() - initialTouchX;
            offsetY = event.getRawY() - initialTouchY;

            Timber.v("----------------");
            Timber.v("initialXY(%s, %s)", initialX, initialY);
            Timber.v("initialTouchXY(%s, %s)", initialTouchX, initialTouchY);
            Timber.v("event.getRawXY(%s, %s)", event.getRawX(), event.getRawY());
            Timber.v("offsetXY(%s, %s)", offsetX, offsetY);
            Timber.v("----------------");

            // Casting truncates fractional pixels toward zero.
            paramsT.x = (int) offsetX;
            paramsT.y = (int) offsetY;
            // Applies the new position right away; the same params object is read back on the next
            // event.
            wm.updateViewLayout(dialogPlaybackLayout, paramsT);
            break;
      }
      // Returns false for ACTION_DOWN, ACTION_MOVE and unhandled actions, and true only for
      // ACTION_UP.
      return false;
   }
}
