/*
 * Shows a full-screen, swipeable gallery of image URLs passed in the "list" extra, opening at the
 * "position" extra. MyAdapter keeps one view per image in mImageViews, inflating each lazily the
 * first time its page is needed and reusing it afterwards. Each page shows a progress bar while
 * ImageLoader fetches the image, then sizes the image to the screen width while keeping its aspect
 * ratio. Tapping the root view or any page closes the activity.
 */
package com.renralin.android.app.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.renralin.android.app.MyApplication;
import com.renralin.android.app.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class ShowPhotoActivity extends BaseActivity {
    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;
    
    private MyAdapter adapter;

    /**
     * One slot per URL. A null slot means that page has no inflated view yet, or its view was
     * released by destroyItem.
     */
    private View[] mImageViews;
    private int viewPagerWidth;
    private ArrayList<String> albumList;
    private int position;
    
    private DisplayImageOptions mOptions;
    
    private ImageLoader imageLoader = ImageLoader.getInstance();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_photo);
        ViewUtils.inject(this);
        
        // A missing extra becomes an empty list, so the adapter reports zero pages instead of
        // failing.
        albumList = (ArrayList<String>) getIntent().getSerializableExtra("list");
        if (albumList == null) {
            albumList  = new ArrayList<String>();
        }
        position = getIntent().getIntExtra("position", 0);
        // The array is sized once from the list, and getCount reads its length, so the page count
        // is fixed for the life of the activity.
        mImageViews = new View[albumList.size()];
        
        viewPagerWidth = MyApplication.getScreenWidth(this);
        adapter = new MyAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        
        // Images are cached in memory and on disk and decoded as RGB_565, which uses two bytes per
        // pixel instead of the four used by ARGB_8888.
        mOptions = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
    }
    
    @Override
    @OnClick({R.id.root})
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.root:
            finish();
            break;

        default:
            break;
        }
        super.onClick(v);
    }

    public class MyAdapter extends PagerAdapter {
        
        @Override
        public int getCount() {
            return mImageViews.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison is enough here.
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // page views are only released when there are more than three pages
            if (mImageViews.length > 3) {
                int index = position % mImageViews.length;
                ((ViewPager) container).removeView(mImageViews[index]);
                
                // Clearing the slot makes the next instantiateItem for this page inflate a new
                // view and load the image again.
                mImageViews[index] = null;
            }
        }

        @Override
        public Object instantiateItem(View container, final int position) {
            // The pager only asks for positions below getCount, so the modulo leaves the position
            // unchanged. For example, position 2 of 5 gives index 2.
            int index = position % mImageViews.length;
            try {
                View view = mImageViews[index];
                class ViewHolder{
                    ImageView item;
                    View progressbar;
                }
                final ViewHolder holder;
                
                // A cached view is reused, and its holder is recovered from the tag set when the
                // view was inflated.
                if (view ==null) {
                    view = getLayoutInflater().inflate(R.layout.listitem_album, null);
                    holder = new ViewHolder();
                    holder.item = (ImageView)(view.findViewById(R.id.model_album_item));
                    holder.progressbar = view.findViewById(R.id.progressbar);
                    holder.item.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    mImageViews[index] = view;
                    view.setTag(holder);
                }else {
                    holder = (ViewHolder)view.getTag();
                }
                holder.progressbar.setVisibility(View.VISIBLE);
                // The loading callback sets the width to the screen width and scales the height by
                // the bitmap's ratio. For example, an 800×600 bitmap on a 1080-pixel screen gets
                // height 600 × 1080 / 800 = 810.
                imageLoader.loadImage(albumList.get(position), mOptions, new SimpleImageLoadingListener(){
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        holder.progressbar.setVisibility(View.GONE);
                        try {
                            holder.item.getLayoutParams().width = MyApplication.getScreenWidth(ShowPhotoActivity.this);
                            holder.item.getLayoutParams().height = loadedImage.getHeight() * holder.item.getLayoutParams().width / loadedImage.getWidth();
                            holder.item.setImageBitmap(loadedImage);
                        } catch (Exception e) {
                        } catch (OutOfMemoryError e){   
                        }
                        super.onLoadingComplete(imageUri, view, loadedImage);
                    }
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        holder.progressbar.setVisibility(View.GONE);
                        super.onLoadingFailed(imageUri, view, failReason);
                    }
                });
                // Separately from the sized load above, this binds the same URL directly to the
                // ImageView. With the caching options, the second request can be served from
                // cache.
                imageLoader.displayImage(albumList.get(position), holder.item);
                ((ViewPager) container).addView(view, 0);
                
                // Any tap on a page closes the gallery, the same as tapping the root view.
                view.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mImageViews[index];
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager to treat every page as changed, so a data-set change
            // rebuilds all pages rather than keeping them.
            return POSITION_NONE;
        }
    }
}
