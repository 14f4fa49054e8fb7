/*
 * Binds article rows that carry a picture into a list, and zooms a tapped JPG thumbnail into a
 * shared full-screen PhotoView with share and download buttons. getView picks a JPG or GIF row
 * from the type on each entity's second attribute. Each row's buttons get a ClickListner that
 * routes the row's entity to ProjectHelper or ShareHelper. Tapping a JPG row stores its position
 * and view, loads the same URL into the zoom view and runs zoomImageFromThumb. A tap on the zoomed
 * photo runs zoomThumbViewClick, which recomputes the thumbnail bounds, animates back and restores
 * the list and the sliding menu. mCurrentAnimator ensures that starting either animation first
 * cancels the running one.
 */
package com.renrelix.android.topent.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.renrelix.android.fw2.utils.AppHelper;
import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.fw2.utils.PreferencesHelper;
import com.renrelix.android.topent.BaseSlidingFragmentActivity;
import com.renrelix.android.topent.R;
import com.renrelix.android.topent.constant.ProjectConstant;
import com.renrelix.android.topent.entity.resp.ArticleItemRespEntity;
import com.renrelix.android.topent.helper.ProjectHelper;
import com.renrelix.android.topent.helper.ShareHelper;
import com.renrelix.android.topent.impl.ZoomViewBackKeyObserverImpl;
import com.renrelix.android.topent.widget.PullListView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Registered with the hosting activity as the zoom-view observer, so zoomThumbViewClick can be
 * reached from the activity as well as from a photo tap.
 */
public class PictureListAdapter extends BaseAdapter implements ZoomViewBackKeyObserverImpl
{
    /**
     * Must be a BaseSlidingFragmentActivity: the constructor, the zoom animations and the comment
     * action all cast it.
     */
    private Context mContext;

    /**
     * Every entry needs at least two attributes: index 0 supplies the title text and index 1 the
     * image URL, type, width and height.
     */
    private List< ArticleItemRespEntity > mList;

    private FinalBitmap mFB;

    /**
     * One zoom view shared by all rows; it shows whichever picture was tapped last.
     */
    private PhotoView mImvZoomThumb;

    private FrameLayout mFrlContainer;

    /**
     * Faded to transparent while a picture is zoomed and back to opaque when it shrinks.
     */
    private PullListView mLsvPicture;

    /**
     * Holds the share and download buttons; it is shown and hidden together with the zoom view.
     */
    private RelativeLayout mRelPictureBrowse;

    /**
     * Comma-separated ids of up-voted articles, reloaded from preferences on each bind.
     */
    private String mUpClickedId = "";

    private String mDownClickedId = "";

    /**
     * Position of the last zoomed JPG row; the browse buttons act on this entry, which is 0 until
     * an image is tapped.
     */
    private int mPositionBrowsePic;

    /**
     * 分享 下载 按钮控制
     */
    private View.OnClickListener mBrowseClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick( View v )
        {
            // Resolved on each click, so the share or download always follows the picture that is
            // zoomed now.
            ArticleItemRespEntity entity = (ArticleItemRespEntity) getItem( mPositionBrowsePic );
            switch( v.getId() )
            {
                case R.id.imb_picture_browse_share:
                    ProjectHelper.sendUMengEvent( mContext , "004" , "分享" );
                    // Content is the title, a newline, then the detail URL with the article id
                    // appended, e.g. "Title\n" + ENT_DETAIL + "123".
                    String content = entity.getAttributes().get( 0 ).getDesc().concat( "\n" )
                            .concat( ProjectConstant.Url.ENT_DETAIL + entity.getId() );
                    String pictureUrl = entity.getAttributes().get( 1 ).getImgUrl();

                    ShareHelper.shareToPlatform( mContext , content , pictureUrl , 1 );
                    break;

                case R.id.imb_picture_browse_download:
                    ProjectHelper.sendUMengEvent( mContext , "004" , "踩" );
                    // The fetch runs in DownloadImageTask's background step; saving happens
                    // afterwards in onPostExecute.
                    new DownloadImageTask().execute( entity.getAttributes().get( 1 ).getImgUrl() );
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * zoom view的点击事件
     */
    private PhotoViewAttacher.OnPhotoTapListener mPhotoTapListener = new PhotoViewAttacher.OnPhotoTapListener()
    {
        @Override
        public void onPhotoTap( View view , float x , float y )
        {
            // A tap anywhere on the zoomed photo starts the shrink-back animation.
            zoomThumbViewClick();
        }

    };

    /**
     * 缩放动画
     */
    private Animator        mCurrentAnimator;

    /**
     * Thumbnail rectangle in the container's coordinates, widened or heightened to the container's
     * aspect ratio; the zoom starts here and the shrink ends here.
     */
    private Rect            mStartBounds;

    /**
     * Thumbnail view of the last zoom, kept so the reverse animation can find where it is now.
     */
    private View            mViewThumb;

    /**
     * Scale at which the container-sized zoom view covers mStartBounds; mFinalScale copies it as
     * the target of the shrink.
     */
    private float           mStartScale, mFinalScale;

    /**
     * 初始化缩放视图及其控件
     * @param context
     * @param list
     * @param fb
     * @param imvZoomThumb
     * @param frlContainer
     * @param lsvPicture
     * @param pictureBrowseLayout
     */
    public PictureListAdapter( Context context , List< ArticleItemRespEntity > list , FinalBitmap fb , PhotoView imvZoomThumb , FrameLayout frlContainer ,
            PullListView lsvPicture , RelativeLayout pictureBrowseLayout )
    {
        this.mContext = context;
        this.mList = list;
        this.mFB = fb;
        this.mImvZoomThumb = imvZoomThumb;
        this.mFrlContainer = frlContainer;
        this.mLsvPicture = lsvPicture;
        this.mRelPictureBrowse = pictureBrowseLayout;

        // The browse layout must contain both button ids, or findViewById returns null and setting
        // the listener throws.
        mRelPictureBrowse.findViewById( R.id.imb_picture_browse_download ).setOnClickListener( mBrowseClickListener );
        mRelPictureBrowse.findViewById( R.id.imb_picture_browse_share ).setOnClickListener( mBrowseClickListener );
        mImvZoomThumb.setOnPhotoTapListener( mPhotoTapListener );

        ( (BaseSlidingFragmentActivity) context ).setZoomViewObserver( this , mImvZoomThumb );
    }

    @Override
    public int getCount()
    {
        return mList.size();
    }

    @Override
    public Object getItem( int position )
    {
        return mList.get( position );
    }

    @Override
    public long getItemId( int position )
    {
        return position;
    }

    @Override
    public int getViewTypeCount()
    {
        // Android expects each view type in 0 to count-1, so the types read from attribute 1 must
        // lie between 0 and 2.
        return 3;
    }

    @Override
    public int getItemViewType( int position )
    {
        // Type 1 selects the JPG layout and type 2 the GIF layout in getView.
        return mList.get( position ).getAttributes().get( 1 ).getType();
    }

    @Override
    public View getView( int position , View convertView , ViewGroup parent )
    {
        // Recycled views arrive with the same type as this position, so each branch can cast the
        // tag to its own holder class.
        int type = getItemViewType( position );
        switch( type )
        {
            // JPG
            case 1:
                convertView = getJpgPictureView( position , convertView , parent );
                break;

            // GIF
            case 2:
                convertView = getGifPictureView( position , convertView , parent );
                break;

            default:
                break;
        }
        return convertView;
    }

    /**
     * JPG ViewHolder
     *
     */
    static class JpgPictureViewHolder
    {
        public TextView    mTxvPicturePublishTime;

        public TextView    mTxvPictureTitle;

        public ImageButton mImbPictureShare;

        public ImageView   mImvPictureJpg;

        public TextView    mTxvPictureUp;

        public TextView    mTxvPictureDown;

        public TextView    mTxvPictureComment;

        public ImageButton mImbPictureCollected;

        public ImageButton mImbPicBrowseShare;

        public ImageButton mImbPicBrowseDownload;
    }

    /**
     * GIF ViewHolder
     *
     */
    static class GifPictureViewHolder
    {
        public TextView    mTxvPicturePublishTime;

        public TextView    mTxvPictureTitle;

        public ImageButton mImbPictureShare;

        public WebView     mWebPictureGif;

        public TextView    mTxvPictureUp;

        public TextView    mTxvPictureDown;

        public TextView    mTxvPictureComment;

        public ImageButton mImbPictureCollected;

        public ImageButton mImbPicBrowseShare;

        public ImageButton mImbPicBrowseDownload;
    }

    /**
     * 获取JPG view
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    private View getJpgPictureView( final int position , View convertView , ViewGroup parent )
    {
        final JpgPictureViewHolder holder;
        // A null convertView means nothing can be recycled, so the row is inflated and its holder
        // filled.
        if( Helper.isNull( convertView ) )
        {
            convertView = LayoutInflater.from( mContext ).inflate( R.layout.item_picture_jpg_list , null );
            holder = new JpgPictureViewHolder();
            holder.mTxvPicturePublishTime = (TextView) convertView.findViewById( R.id.txv_picture_publish_time );
            holder.mImbPictureShare = (ImageButton) convertView.findViewById( R.id.imb_picture_share );
            holder.mTxvPictureTitle = (TextView) convertView.findViewById( R.id.txv_picture_title );
            holder.mImvPictureJpg = (ImageView) convertView.findViewById( R.id.imv_picture_jpg );
            holder.mTxvPictureUp = (TextView) convertView.findViewById( R.id.txv_picture_up );
            holder.mTxvPictureDown = (TextView) convertView.findViewById( R.id.txv_picture_down );
            holder.mTxvPictureComment = (TextView) convertView.findViewById( R.id.txv_picture_comment );
            holder.mImbPictureCollected = (ImageButton) convertView.findViewById( R.id.imb_picture_collected );

            // The tag links the holder to the row so the else-branch can fetch it when the row is
            // recycled.
            convertView.setTag( holder );
        }
        else
        {
            holder = (JpgPictureViewHolder) convertView.getTag();
        }
        ArticleItemRespEntity entity = ( ArticleItemRespEntity ) getItem( position );

        // The clicked-id strings are read again on every bind, so an up or down recorded elsewhere
        // shows up the next time a row binds. The selected state looks for the id as one of the
        // stored string's "id," entries.
        mUpClickedId = PreferencesHelper.getInstance( "SP_ARTICLEID" )
                .getString( "KEY_UP_CLICKED_ARTICLEID" );
        mDownClickedId = PreferencesHelper.getInstance( "SP_ARTICLEID" )
                .getString( "KEY_DOWN_CLICKED_ARTICLEID" );

        holder.mTxvPicturePublishTime.setText( entity.getpTime() );
        holder.mTxvPictureTitle.setText( entity.getAttributes().get( 0 ).getDesc() );
        final String url = entity.getAttributes().get( 1 ).getImgUrl();
        // FinalBitmap loads the picture into the row's ImageView; the same URL is reused when
        // zooming.
        mFB.display( holder.mImvPictureJpg , url );

        int commentCount = entity.getCommentCount();
        // Zero comments show the "评" label in place of a count.
        if( commentCount == 0 )
        {
            holder.mTxvPictureComment.setText( "评" );
        }
        else
        {
            holder.mTxvPictureComment.setText( String.valueOf( commentCount ) );
        }

        String id = String.valueOf( entity.getId() );

        // The leading comma makes every stored id start with a comma. For stored "12,345," and id
        // 45, ",12,345," has no ",45,", so the button stays unselected; for id 345 it is selected.
        holder.mTxvPictureUp.setSelected( ( "," + mUpClickedId ).contains( "," + id + "," ) );
        if( entity.getUpCount() == 0 )
        {
            holder.mTxvPictureUp.setText( "" );
        }
        else
        {
            holder.mTxvPictureUp.setText( String.valueOf( entity.getUpCount() ) );
        }

        holder.mTxvPictureDown.setSelected( ( "," + mDownClickedId ).contains( "," + id + "," ) );
        if( entity.getDownCount() == 0 )
        {
            holder.mTxvPictureDown.setText( "" );
        }
        else
        {
            // A down count of 7 shows as "-7"; zero leaves the text empty, like the up count.
            holder.mTxvPictureDown.setText( "-".concat( String.valueOf( entity.getDownCount() ) ) );
        }
        // Any non-zero collected flag marks the button selected.
        if( entity.getIsCollected() == 0 )
        {
            holder.mImbPictureCollected.setSelected( false );
        }
        else
        {
            holder.mImbPictureCollected.setSelected( true );
        }
        
        // 动态设置图片高度，而图片的宽度是屏幕宽度
        try
        {
            // Integer math keeps the picture's aspect ratio at screen width: a 600x400 image on a
            // 1080-wide screen gets height 1080*400/600 = 720. A zero width throws
            // ArithmeticException, so the params are left as they were.
            int height = AppHelper.getScreenWidth() * entity.getAttributes().get( 1 ).getHeight()
                    / entity.getAttributes().get( 1 ).getWidth();
            RelativeLayout.LayoutParams imvLayoutParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT , height );
            // New LayoutParams carry no rules, so the below-title rule has to be set again or the
            // image would sit on top of the title.
            imvLayoutParams.addRule( RelativeLayout.BELOW, R.id.txv_picture_title ); // 放在标题控件下方
            holder.mImvPictureJpg.setLayoutParams( imvLayoutParams );
        }
        catch( ArithmeticException e )
        {
            e.printStackTrace();
        }

        // A new listener is made on each bind so it captures this row's position and URL, not
        // those of the row the view showed before recycling.
        holder.mImvPictureJpg.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // 记录图片位置
                mPositionBrowsePic = position;
                ProjectHelper.disableViewDoubleClick( v );

                // The zoom view gets the picture before the animation begins, so it grows out of
                // the thumbnail's place showing the same image.
                mFB.display( mImvZoomThumb , url );
                zoomImageFromThumb( v );
            }
        } );

        // Each listener reads its entity from the list when it is constructed, so a click acts on
        // the entry that was bound at this position.
        holder.mTxvPictureComment.setOnClickListener( new ClickListner( position ) );
        holder.mImbPictureShare.setOnClickListener( new ClickListner( position ) );
        holder.mTxvPictureDown.setOnClickListener( new ClickListner( position ) );
        holder.mTxvPictureUp.setOnClickListener( new ClickListner( position ) );
        holder.mImbPictureCollected.setOnClickListener( new ClickListner( position ) );
        // 点击评论，分享，踩，顶，收藏 监听

        return convertView;
    }

    /**
     * 获取GIF view
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    private View getGifPictureView( final int position , View convertView , ViewGroup parent )
    {
        final GifPictureViewHolder holder;
        if( Helper.isNull( convertView ) )
        {
            // GIF rows use their own layout and holder; the picture goes into a WebView.
            convertView = LayoutInflater.from( mContext ).inflate( R.layout.item_picture_gif_list , null );
            holder = new GifPictureViewHolder();
            holder.mTxvPicturePublishTime = (TextView) convertView.findViewById( R.id.txv_picture_publish_time );
            holder.mImbPictureShare = (ImageButton) convertView.findViewById( R.id.imb_picture_share );
            holder.mTxvPictureTitle = (TextView) convertView.findViewById( R.id.txv_picture_title );
            holder.mWebPictureGif = (WebView) convertView.findViewById( R.id.web_picture_gif );
            holder.mTxvPictureUp = (TextView) convertView.findViewById( R.id.txv_picture_up );
            holder.mTxvPictureDown = (TextView) convertView.findViewById( R.id.txv_picture_down );
            holder.mTxvPictureComment = (TextView) convertView.findViewById( R.id.txv_picture_comment );
            holder.mImbPictureCollected = (ImageButton) convertView.findViewById( R.id.imb_picture_collected );
            convertView.setTag( holder );
        }
        else
        {
            holder = (GifPictureViewHolder) convertView.getTag();
        }
        ArticleItemRespEntity entity = ( ArticleItemRespEntity ) getItem( position );

        mUpClickedId = PreferencesHelper.getInstance( "SP_ARTICLEID" )
                .getString( "KEY_UP_CLICKED_ARTICLEID" );
        mDownClickedId = PreferencesHelper.getInstance( "SP_ARTICLEID" )
                .getString( "KEY_DOWN_CLICKED_ARTICLEID" );

        holder.mTxvPicturePublishTime.setText( entity.getpTime() );
        holder.mTxvPictureTitle.setText( entity.getAttributes().get( 0 ).getDesc() );
        // The WebView loads the image URL directly; GIF rows set no click listener for zooming.
        holder.mWebPictureGif.loadUrl( entity.getAttributes().get( 1 ).getImgUrl() );

        int commentCount = entity.getCommentCount();
        if( commentCount == 0 )
        {
            holder.mTxvPictureComment.setText( "评" );
        }
        else
        {
            holder.mTxvPictureComment.setText( String.valueOf( commentCount ) );
        }

        String id = String.valueOf( entity.getId() );

        holder.mTxvPictureUp.setSelected( ( "," + mUpClickedId ).contains( "," + id + "," ) );
        if( entity.getUpCount() == 0 )
        {
            holder.mTxvPictureUp.setText( "" );
        }
        else
        {
            holder.mTxvPictureUp.setText( String.valueOf( entity.getUpCount() ) );
        }

        holder.mTxvPictureDown.setSelected( ( "," + mDownClickedId ).contains( "," + id + "," ) );
        if( entity.getDownCount() == 0 )
        {
            holder.mTxvPictureDown.setText( "" );
        }
        else
        {
            holder.mTxvPictureDown.setText( "-".concat( String.valueOf( entity.getDownCount() ) ) );
        }
        
        // Unlike the JPG row, only a flag of exactly 1 marks the button selected here.
        holder.mImbPictureCollected.setSelected( entity.getIsCollected() == 1 );

        // 点击评论，分享，踩，顶，收藏 监听
        holder.mTxvPictureComment.setOnClickListener( new ClickListner( position ) );
        holder.mImbPictureShare.setOnClickListener( new ClickListner( position ) );
        holder.mTxvPictureDown.setOnClickListener( new ClickListner( position ) );
        holder.mTxvPictureUp.setOnClickListener( new ClickListner( position ) );
        holder.mImbPictureCollected.setOnClickListener( new ClickListner( position ) );

        return convertView;
    }

    /**
     * 点击事件
     */
    private class ClickListner implements View.OnClickListener
    {
        private ArticleItemRespEntity mEntity;

        private int                   mPosition;

        public ClickListner( int position )
        {
            mPosition = position;
            // The entity is taken when the listener is built during binding, not when the click
            // happens.
            mEntity = ( ArticleItemRespEntity ) getItem( mPosition );
        }

        @Override
        public void onClick( View v )
        {
            // Every action first calls disableViewDoubleClick on the clicked view before it runs.
            ProjectHelper.disableViewDoubleClick( v );
            switch( v.getId() )
            {
                case R.id.txv_picture_comment:
                    // 查看评论
                    ProjectHelper.sendUMengEvent( mContext , "004" ,
                            "查看评论" );
                    // Opens the comment list with the entity and its position.
                    ProjectHelper.switchToHeadCommentList( ( Activity ) mContext , mEntity , mPosition );

                    break;

                case R.id.imb_picture_share:
                    // 分享
                    ProjectHelper.sendUMengEvent( mContext , "004" , "分享" );
                    String content = mEntity.getAttributes().get( 0 ).getDesc().concat( "\n" )
                            .concat( ProjectConstant.Url.ENT_DETAIL + mEntity.getId() );
                    String pictureUrl = mEntity.getAttributes().get( 1 ).getImgUrl();

                    ShareHelper.shareToPlatform( mContext , content , pictureUrl , 1 );
                    break;

                case R.id.txv_picture_up:
                    // 顶
                    ProjectHelper.sendUMengEvent( mContext , "004" , "顶" );
                    // The clicked view is handed over with the entity.
                    ProjectHelper.upArticle( mContext , mEntity , v , 1 );
                    break;
                    
                case R.id.txv_picture_down:
                    // 踩
                    ProjectHelper.sendUMengEvent( mContext , "004" , "踩" );
                    ProjectHelper.downArticle( mContext , mEntity , v , 1 );
                    break;

                case R.id.imb_picture_collected:
                    // 收藏
                    ProjectHelper.sendUMengEvent( mContext , "004" , "收藏" );
                    // collectArticle takes an ImageButton, so the cast is guarded and a failure
                    // only prints the stack trace.
                    try
                    {
                        ProjectHelper.collectArticle( mContext , mEntity , ( ImageButton ) v , 1 );
                    }
                    catch( ClassCastException e )
                    {
                        e.printStackTrace();
                    }
                    
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 从网络加载图片
     * @param imageUrl
     * @return
     */
    private Drawable loadImageFromUrl( String imageUrl )
    {
        Drawable drawable = null;
        // Try-with-resources closes the stream whether decoding succeeds or throws.
        try( InputStream in = new URL( imageUrl ).openStream() )
        {
            // The second argument is only a source name for the decoder, not a file that is
            // written.
            drawable = Drawable.createFromStream( in , "image.jpg" );
        }
        catch( IOException e )
        {
            // On an IOException the drawable stays null and only a debug log is written.
            Log.d( "test" , e.getMessage() );
        }
        if( drawable == null )
        {
            Log.d( "test" , "null drawable" );
        }
        else
        {
            Log.d( "test" , "not null drawable" );
        }
        // Returns null when the fetch or the decode fails.
        return drawable;
    }

    /**
     * 下载图片
     */
    private class DownloadImageTask extends AsyncTask< String , Void , Drawable >
    {
        @Override
        protected Drawable doInBackground( String... urls )
        {
            return loadImageFromUrl( urls[0] );
        }

        @Override
        protected void onPostExecute( Drawable result )
        {
            ProjectHelper.saveImageToGallery( mContext , result );
        }
    }

    // -----------------------------图片缩放动画-----------------------------

    /**
     * 加载缩放后的图片视图
     * @param viewThumb
     */
    private void zoomImageFromThumb( final View viewThumb )
    {
        // Without a thumbnail there are no start bounds, so nothing is shown.
        if( Helper.isNull( viewThumb ) )
        {
            return;
        }

        mViewThumb = viewThumb;

        // A running shrink is cancelled before the views are made visible below, so the hiding
        // done by its cancel listener comes first and the new zoom stays on screen.
        if( Helper.isNotNull( mCurrentAnimator ) )
        {
            mCurrentAnimator.cancel();
        }

        // Calculate the starting and ending bounds for the zoomed-in image.
        mStartBounds = new Rect();
        final Rect finalBounds = new Rect();
        final Point globalOffset = new Point();

        // The start bounds are the global visible rectangle of the thumbnail,
        // and the final bounds are the global visible rectangle of the container
        // view. Also set the container view's offset as the origin for the
        // bounds, since that's the origin for the positioning animation
        // properties (X, Y).
        viewThumb.getGlobalVisibleRect( mStartBounds );
        // Both rectangles are shifted by the container's global offset, because the x and y
        // properties animated below are relative to the container.
        mFrlContainer.getGlobalVisibleRect( finalBounds , globalOffset );
        mStartBounds.offset( -globalOffset.x , -globalOffset.y );
        finalBounds.offset( -globalOffset.x , -globalOffset.y );

        // Adjust the start bounds to be the same aspect ratio as the final
        // bounds using the "center crop" technique. This prevents undesirable
        // stretching during the animation. Also calculate the start scaling
        // factor (the end scaling factor is always 1.0).
        if( (float) finalBounds.width() / finalBounds.height() > (float) mStartBounds.width() / mStartBounds.height() )
        {
            // Extend start bounds horizontally
            mStartScale = (float) mStartBounds.height() / finalBounds.height();
            float startWidth = mStartScale * finalBounds.width();
            float deltaWidth = ( startWidth - mStartBounds.width() ) / 2;
            mStartBounds.left -= deltaWidth;
            mStartBounds.right += deltaWidth;
        }
        else
        {
            // Extend start bounds vertically
            mStartScale = (float) mStartBounds.width() / finalBounds.width();
            float startHeight = mStartScale * finalBounds.height();
            float deltaHeight = ( startHeight - mStartBounds.height() ) / 2;
            mStartBounds.top -= deltaHeight;
            mStartBounds.bottom += deltaHeight;
        }

        // Show the zoomed-in view. When the animation begins, it will
        // position the zoomed-in view in the place of the thumbnail.
        
        mImvZoomThumb.setVisibility( View.VISIBLE );
        mRelPictureBrowse.setVisibility( View.VISIBLE );
        
        // 设置滑动菜单不可用
        ( (BaseSlidingFragmentActivity) mContext ).getSlidingMenu().setTouchModeAbove( 2 );

        // A 1 ms set moves the pivot to the top-left corner, so scaling grows from the same corner
        // that x and y position, and makes the view fully opaque in case an earlier shrink faded
        // it.
        AnimatorSet as = new AnimatorSet();
        as.setDuration( 1 );
        as.play(ObjectAnimator.ofFloat( mImvZoomThumb , "pivotX" , 0.0f ) )
                .with(ObjectAnimator.ofFloat(mImvZoomThumb, "pivotY", 0.0f))
                .with(ObjectAnimator.ofFloat(mImvZoomThumb, "alpha", 1.0f));
        as.start();

        // Construct and run the parallel animation of the four translation and
        // scale properties (X, Y, SCALE_X, and SCALE_Y).
        AnimatorSet set = new AnimatorSet();
        // In 300 ms the list fades out while the zoom view moves from the thumbnail's corner to
        // the container's and scales from mStartScale to 1.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat( mLsvPicture , "alpha" , 1.0f , 0.0f );
        ObjectAnimator animatorX = ObjectAnimator.ofFloat( mImvZoomThumb , "x" , mStartBounds.left , finalBounds.left );
        ObjectAnimator animatorY = ObjectAnimator.ofFloat( mImvZoomThumb , "y" , mStartBounds.top , finalBounds.top );
        ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat( mImvZoomThumb , "scaleX" , mStartScale , 1.0f );
        ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat( mImvZoomThumb , "scaleY" , mStartScale , 1.0f );
        set.play( alphaAnimator ).with( animatorX ).with( animatorY ).with( animatorScaleX ).with( animatorScaleY );
        set.setDuration( 300 );
        set.setInterpolator( new DecelerateInterpolator() );
        // Both callbacks clear the field, so a later call never cancels a set that has already
        // finished.
        set.addListener( new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd( Animator animation )
            {
                mCurrentAnimator = null;
            }

            @Override
            public void onAnimationCancel( Animator animation )
            {
                mCurrentAnimator = null;
            }
        } );
        set.start();
        // Kept so the next zoom or shrink can cancel this set.
        mCurrentAnimator = set;

        // Upon clicking the zoomed-in image, it should zoom back down
        // to the original bounds and show the thumbnail instead of
        // the expanded image.
        mFinalScale = mStartScale;
    }

    /**
     * 计算缩放后目标位置
     */
    private boolean getScaleFinalBounds()
    {
        mStartBounds = new Rect();
        final Rect finalBounds = new Rect();
        final Point globalOffset = new Point();
        
        try
        {
            mViewThumb.getGlobalVisibleRect( mStartBounds );
        }
        catch( Exception e )
        {
            return false;
        }
        mFrlContainer.getGlobalVisibleRect( finalBounds , globalOffset );
        mStartBounds.offset( -globalOffset.x , -globalOffset.y );
        finalBounds.offset( -globalOffset.x , -globalOffset.y );

        if( (float) finalBounds.width() / finalBounds.height() > (float) mStartBounds.width() / mStartBounds.height() )
        {
            mStartScale = (float) mStartBounds.height() / finalBounds.height();
            float startWidth = mStartScale * finalBounds.width();
            float deltaWidth = ( startWidth - mStartBounds.width() ) / 2;
            mStartBounds.left -= deltaWidth;
            mStartBounds.right += deltaWidth;
        }
        else
        {
            mStartScale = (float) mStartBounds.width() / finalBounds.width();
            float startHeight = mStartScale * finalBounds.height();
            float deltaHeight = ( startHeight - mStartBounds.height() ) / 2;
            mStartBounds.top -= deltaHeight;
            mStartBounds.bottom += deltaHeight;
        }
        mFinalScale = mStartScale;
        return true;
    }

    /**
     * Shrinks the zoomed picture back onto its thumbnail, or just fades it when the bounds cannot
     * be computed, then hides the zoom and browse views.
     */
    @Override
    public void zoomThumbViewClick()
    {
        if( mCurrentAnimator != null )
        {
            mCurrentAnimator.cancel();
        }

        // Runs after the cancel, so the bounds come from the layout as it stands once the zoom-in
        // has stopped.
        boolean result = getScaleFinalBounds();

        AnimatorSet as = new AnimatorSet();
        ObjectAnimator containAlphaAnimator = ObjectAnimator.ofFloat( mLsvPicture , "alpha" , 0.0f , 1.0f );
        // Each animator gets only an end value, so it starts from the view's current x, y and
        // scale; a shrink that begins mid-zoom continues smoothly from there.
        if( result )
        {
            final ObjectAnimator animatorX = ObjectAnimator.ofFloat( mImvZoomThumb , "x" , mStartBounds.left );
            final ObjectAnimator animatorY = ObjectAnimator.ofFloat( mImvZoomThumb , "y" , mStartBounds.top );
            final ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat( mImvZoomThumb , "scaleX" , mFinalScale );
            final ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat( mImvZoomThumb , "scaleY" , mFinalScale );
            as.play( containAlphaAnimator ).with( animatorX ).with( animatorY ).with( animatorScaleX )
                    .with( animatorScaleY );
        }
        else
        {
            // Fallback: the zoom view fades to 0.1 while the list fades back in; the end callback
            // then hides it anyway.
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat( mImvZoomThumb , "alpha" , 0.1f );
            as.play( alphaAnimator ).with( containAlphaAnimator );
        }
        as.setDuration( 300 );
        as.setInterpolator( new DecelerateInterpolator() );
        as.addListener( new AnimatorListenerAdapter()
        {
            // On both end and cancel the zoom view and buttons are hidden and the sliding menu's
            // touch mode is restored, so a cancelled shrink still leaves the list usable.
            @Override
            public void onAnimationEnd( Animator animation )
            {
                mImvZoomThumb.clearAnimation();
                mImvZoomThumb.setVisibility( View.GONE );
                mRelPictureBrowse.setVisibility( View.GONE );
                
                // 恢复滑动菜单
                ( (BaseSlidingFragmentActivity) mContext ).getSlidingMenu().setTouchModeAbove( 0 );
                mCurrentAnimator = null;
            }

            @Override
            public void onAnimationCancel( Animator animation )
            {
                mImvZoomThumb.clearAnimation();
                mImvZoomThumb.setVisibility( View.GONE );
                mRelPictureBrowse.setVisibility( View.GONE );

                ( (BaseSlidingFragmentActivity) mContext ).getSlidingMenu().setTouchModeAbove( 0 );
                mCurrentAnimator = null;
            }
        } );
        as.start();

        // Stored so a new zoom-in cancels this shrink before it shows the views.
        mCurrentAnimator = as;
    }
}
