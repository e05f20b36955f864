/*
 * Builds one row of a saved-recordings list from a MovieData record. The constructor inflates the
 * row layout and fills its text fields, thumbnail, selection arrow and type bar from the record.
 * It then wires one shared click listener to the row body and four buttons. Clicks do not act on
 * the data directly: each becomes a Message carrying a fixed code and this row's position, sent to
 * the Handler passed in, so that Handler's owner does the work. The only change made locally is to
 * the expand panel, which is shown or hidden with an animation.
 */
package com.rentatix.blackbox.history;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.MovieImageLoader;
import com.rentatix.blackbox.common.Util;
import com.rentatix.blackbox.util.StringUtil;
import com.rentatix.blackbox.vo.MovieData;

public class SaveListItemView extends LinearLayout {
  private Context mContext;
  private ImageView mIcon;
  private TextView  filename;
  private TextView  filesize;
  private ImageButton go_info;
  private ImageButton go_email;
  private ImageButton go_showmovie;
  private ImageButton go_saveitem;
  private TextView  address;
  private TextView  fileext;
  private TextView  play_time;

  private ImageButton movie_type;
  private LinearLayout list_wrapper;
  private LinearLayout btn_del_wrapper;
  private LinearLayout mExpandView;
  private ImageButton ico_ncheck;
  
  /**
   * Animations for the expand panel, loaded once per row in the constructor; in_from_left plays
   * when the panel opens and out_to_right when it closes.
   */
  private Animation in_from_left;
  private Animation out_to_right;


  private MovieImageLoader imageLoader;
  private MovieData vo;
  private Handler   handler;
  /**
   * Row index copied into arg1 of every Message this view sends, so the Handler can tell which row
   * was clicked; it is fixed at construction.
   */
  private int       position;

  public SaveListItemView (Context context, SharedPreferences settings, Handler h, MovieData vo, MovieImageLoader imgLoader, int pos)
  {
    super (context);
    this.mContext = context;
    this.imageLoader = imgLoader;
    this.handler = h;
    this.vo = vo;
    this.position = pos;


    in_from_left = AnimationUtils.loadAnimation(this.mContext, R.anim.zoom_enter_submenu);
    out_to_right = AnimationUtils.loadAnimation(this.mContext, R.anim.zoom_exit_submenu);

    LayoutInflater inflater = (LayoutInflater) context
        .getSystemService (Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate (R.layout.save_list_item, this, true);

    mIcon = (ImageView) findViewById(R.id.iconItem);
    filename   = (TextView) findViewById(R.id.filename);
    filesize   = (TextView) findViewById(R.id.filesize);
    address =(TextView) findViewById(R.id.address);
    play_time = (TextView) findViewById(R.id.play_time);
    fileext = (TextView) findViewById(R.id.fileext);
    
    // Each time is cut to whole seconds before subtracting, so start 1500 ms and end 4200 ms give
    // 4 - 1 = 3 seconds rather than 2.7.
    String play_time_str = Util.calTimeStr((vo.getEndtime()/1000L) - (vo.getStarttime()/1000L));

    // Both a null and an empty address fall back to the localized placeholder string.
    if(vo.getAddress()!=null && !"".equals(vo.getAddress())) address.setText(vo.getAddress());
    else address.setText(context.getString(R.string.no_address_info));
    
    this.play_time.setText(play_time_str);
    fileext.setText( StringUtil.getFileExtStr(vo.getFilename()) );

    go_email = (ImageButton)findViewById(R.id.go_email);
    go_info = (ImageButton)findViewById(R.id.go_info);
    go_saveitem = (ImageButton) findViewById(R.id.go_saveitem);
    go_showmovie = (ImageButton)findViewById(R.id.go_showmovie);

    
    filename.setText(vo.getTitle());
    filesize.setText(Util.calFileSize(vo.getFilesize()));
   
    list_wrapper     = (LinearLayout) findViewById(R.id.list_wrapper);
    btn_del_wrapper = (LinearLayout) findViewById(R.id.btn_del_wrapper);
    mExpandView     = (LinearLayout) findViewById(R.id.expand_view);
    // Restores the expanded state kept in the record; when it is false the panel keeps whatever
    // visibility the layout gives it.
    if(vo.isExpanded()) mExpandView.setVisibility(LinearLayout.VISIBLE);
    ico_ncheck      = (ImageButton) findViewById(R.id.ico_ncheck);
    // The arrow icon reflects the record's selected flag each time a row is built.
    if(vo.isSelected()) ico_ncheck.setBackgroundResource(R.drawable.list_ico_arrow_on);
    else ico_ncheck.setBackgroundResource(R.drawable.list_ico_arrow);

    /*************************** thumb image setting *************************/
    setIcon(vo.getFilename());

    /*************************** thumb image setting *************************/

    list_wrapper.setOnClickListener(clickListener);
    list_wrapper.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_bg_selected));
    
    go_email.setOnClickListener(clickListener);
    go_info.setOnClickListener(clickListener);
    go_saveitem.setOnClickListener(clickListener);
    go_showmovie.setOnClickListener(clickListener);
    
    // Type 1 gets a green bar and type 2 a red bar; any other type leaves the layout's own
    // background.
    movie_type  = (ImageButton)this.findViewById(R.id.movie_type);
    if(vo.getType()==1) movie_type.setBackgroundResource(R.drawable.list_ico_bar_green);
    else if(vo.getType()==2) movie_type.setBackgroundResource(R.drawable.list_ico_bar_red);

  }
  

  public ImageView getIcon(){ return mIcon; }


  /**
   * The same file name is set as the view's tag and passed to the shared loader as what to load,
   * along with a null second argument.
   */
  public void setIcon(String icon) {
    //-- Url을 이미지화 하여 Iamgeview에 입혀준다.
	  mIcon.setTag(icon);
	  imageLoader.displayImage(icon,null,mIcon);

  }
  /**
   * Picks the action by comparing the clicked view with the stored fields by identity, so only the
   * five views it was registered on do anything.
   */
  private OnClickListener clickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      if( v== list_wrapper){
        // isShown is false when the panel or any ancestor is not visible, so a panel that is
        // hidden for either reason is opened here.
        if(mExpandView.isShown()){
          // The animation is started on the panel as its visibility flips, so it plays while the
          // panel hides or appears.
          mExpandView.startAnimation(out_to_right);
          mExpandView.setVisibility(LinearLayout.GONE);
        } else {
          mExpandView.startAnimation(in_from_left);
          mExpandView.setVisibility(LinearLayout.VISIBLE);
        }
        // A toggle sends code 6 with the row position whether the panel was opened or closed.
        Message msg = new Message();
        msg.what = 6;
        msg.arg1 = position;
        handler.sendMessage(msg);
      }else if( v== go_info ){
        // Each button sends its own fixed code with the row position in arg1: info 8, save 16,
        // show 9 and email 7.
        Message msg = new Message();
        msg.what = 8;
        msg.arg1 = position;

        handler.sendMessage(msg);
      } else if( v== go_saveitem ){
          Message msg = new Message();
          msg.what = 16;
          msg.arg1 = position;
          handler.sendMessage(msg);
      } else if( v== go_showmovie ){
          Message msg = new Message();
          msg.what = 9;
          msg.arg1 = position;
          handler.sendMessage(msg);
      } else if( v== go_email ){
          Message msg = new Message();
          msg.what = 7;
          msg.arg1 = position;
          handler.sendMessage(msg);
      }
    }};


}
