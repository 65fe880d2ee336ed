/*
 * Shows a popup list of four subdivision choices over a full-screen background layout and stores
 * the chosen one in the default SharedPreferences. construct must run after the constructor,
 * because initSubviews needs both the arrow position and the screen width captured there.
 * initSubviews places a BorderView at the arrow, fills it with a ListView backed by the inner
 * adapter, and preselects the stored subdivision. A row tap records the selection in the adapter,
 * writes it 1-based under SETTINGS_METRONOME_SUB_DIVISION_KEY and notifies the listener with true.
 * A touch-down on the background outside the border notifies it with false.
 */
package com.solvevia.multi_measures.metronome;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvevia.multi_measures.R;
import com.solvevia.multi_measures.custom_controls.BorderView;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class MetronomeSubdivisionPicker extends RelativeLayout implements View.OnTouchListener, AdapterView.OnItemClickListener {
  
    public interface OnSubdivisionViewEventListener {
        /**
         * The value is true after a row tap and false when the popup is dismissed by touching
         * outside the border.
         */
        void onSubdivisionSelected(boolean bOk);
    }
    
    OnSubdivisionViewEventListener mListener = null;
    public void setOnSubdivisionViewEventListener( OnSubdivisionViewEventListener listener) {
        mListener = listener;
    }
    
    Point mArrowPosition = null;
    protected BorderView mBorderView = null;
    private ListView mListView;
       
    public MetronomeSubdivisionPicker(Context context) 
    {
        super(context);

        setBackgroundColor(getResources().getColor(R.color.DIALOG_BACKGROUND_COLOR));
        setOnTouchListener(this);
        // initSubviews makes the border half this width, so a 1080px-wide screen gives 540px.
        mWidth = getResources().getDisplayMetrics().widthPixels;
    }   

    /**
     * Although declared after the constructor, this initializer runs before the constructor body,
     * so the value set there is kept.
     */
    int mWidth = 0;   
    public void construct( Point ptArrowPosition) {
        mArrowPosition = ptArrowPosition;
        
        initSubviews();
    }

    protected void initSubviews() 
    {
        int nMargin = (int) getResources().getDimension(R.dimen.ACTION_VIEW_MARGIN);

        mBorderView = new BorderView(getContext());
        mBorderView.construct( 1, 0);
        mBorderView.setId( 999);
        
        LayoutParams lpt = new LayoutParams((int)( mWidth / 2), LayoutParams.WRAP_CONTENT);
        lpt.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lpt.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The left margin is the arrow's x. The top margin is lifted by the corner cap and half
        // the arrow cap: y 400, cap 20 and arrow cap 16 give 372.
        lpt.setMargins(mArrowPosition.x, (int) (mArrowPosition.y - mBorderView.getCornerCapSize() - mBorderView.getArrowCapSize()/2), 0, 0);

        mBorderView.setPadding(0, nMargin, 0, nMargin);
        mBorderView.setLayoutParams(lpt);
        // Being clickable, the border consumes touches inside it, so they don't reach this
        // layout's onTouch and count as outside taps.
        mBorderView.setClickable(true);          
        addView( mBorderView);

        int nViewId = 10;
        
        // subdivision list
        mListView = new ListView( getContext());
        mListView.setId( nViewId++);
        
        // from left to right
        lpt = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lpt.addRule(RelativeLayout.ALIGN_LEFT, 1);
        lpt.addRule(RelativeLayout.ALIGN_RIGHT, 1);
        lpt.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Insets the list by the corner cap size on both sides, keeping rows inside the border's
        // rounded corners.
        lpt.setMargins( mBorderView.getCornerCapSize(), 0, mBorderView.getCornerCapSize(), 0);
        mListView.setLayoutParams( lpt);
        
        mListView.setDivider( new ColorDrawable( getResources().getColor( R.color.LISTVIEW_DIVIDER_COLOR)));
        mListView.setDividerHeight( 1);
        mListView.setVerticalFadingEdgeEnabled( false);
        mListView.setVerticalScrollBarEnabled( false);
        
        mListDataAdapter = new MetronomeSubdivisionDataAdapter( getContext());
        mListView.setAdapter( mListDataAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);        
        // The transparent selector hides the list's own highlight. The selected row is shown by
        // the adapter's row background instead.
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mBorderView.addView( mListView);   
        
        // handle initialization
        mSelectedIndex = getCurrentSubdivisionIndex();
        mListDataAdapter.setSelection(mSelectedIndex);
        
        // Posted so it runs once the ListView has laid out its rows. Until then getChildAt returns
        // null, which the check below covers.
        mListView.post(new Runnable() {
            
            @Override
            public void run() {
              
                // set initial position
              mListView.setSelection(mSelectedIndex);
              View selectedView = mListView.getChildAt(mSelectedIndex);
              if (selectedView != null) {
                selectedView.requestFocus();
              }              
            }
        });        
    } 
    
    MetronomeSubdivisionDataAdapter mListDataAdapter;
    int mSelectedIndex = 0;
    
    /**
     * Converts the stored 1-based value to a 0-based row index, so a stored 3 gives row 2.
     */
    int getCurrentSubdivisionIndex()
    {    	
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
    	int nSubdivision = settings.getInt("SETTINGS_METRONOME_SUB_DIVISION_KEY", 1);
            
    	return nSubdivision - 1;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        
        // setSelection toggles. Tapping the row that is already highlighted clears it to -1, so
        // nothing is written, but the listener is still told true.
        mListDataAdapter.setSelection( position);
        
        updateToPreferences();        
        
        if( mListener != null)
            mListener.onSubdivisionSelected(true);   
    }
    
    void updateToPreferences()
    {
    	int nCount = mListDataAdapter.getSelection();
        
        // The range check skips the -1 left by a toggle-off.
        if( nCount >= 0 && nCount < mListDataAdapter.getCount()) {
            
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
            SharedPreferences.Editor editor = settings.edit();
            // Stored 1-based, the inverse of getCurrentSubdivisionIndex. commit writes
            // synchronously before the listener is called.
            editor.putInt("SETTINGS_METRONOME_SUB_DIVISION_KEY", nCount + 1);
            editor.commit();

        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) 
    {   
        boolean bConsumed = false;
        // Only touches delivered to this background layout itself are handled, and all of them are
        // consumed. Only ACTION_DOWN fires the dismiss callback, so the matching move and up
        // events are swallowed without calling it again.
        if( view.equals(this))
        {
            // if user clicks outside of the focused control
            if( event.getAction() == MotionEvent.ACTION_DOWN) {

                if( mListener != null)
                    mListener.onSubdivisionSelected(false);
            }
            bConsumed = true;
        }
		return bConsumed;
    }

    /**
     * Caches the row's TextView in the row's tag, so recycled rows can be rebound without a view
     * lookup.
     */
    static class ViewHolder {
        
        public TextView tv;
    } 

    public class MetronomeSubdivisionDataAdapter extends BaseAdapter {
        
        private ArrayList<String> mData = null;
        private int mRowHeight = 0;
        private Typeface mFont = null;
        private float mFontSize = 0;
        private int mColor  = Color.WHITE;
        private Context mContext = null;
        /**
         * -1 means no row is highlighted and no value will be saved.
         */
        private int mSelectionPosition = -1;
        
        public MetronomeSubdivisionDataAdapter(Context context) {
            super();

            mContext = context;
            initData();
            
            mFont = Typeface.createFromAsset(mContext.getAssets(), "fonts/MusiSync.ttf");
            
            mFontSize = mContext.getResources().getDimension(R.dimen.METRONOME_SAVE_LOAD_FONT_SIZE);
            mColor = mContext.getResources().getColor(R.color.LED_BLUE);
            mRowHeight = (int) mContext.getResources().getDimension(R.dimen.METRONOME_LOAD_PRESET_ROW_HEIGHT);
        }

        void initData()
        {
            mData = new ArrayList<String>();
            
            // Splitting on spaces gives four entries. Their order sets the row index, which is
            // saved plus one.
            String sArray = "q n T y";
            StringTokenizer tokens = new StringTokenizer( sArray, " ");
            
            while( tokens.hasMoreTokens()) {
                
                String sVal = tokens.nextToken();                
                mData.add(sVal);
            }
        }
        
        /**
         * Returns -1 when the item is not in the list, following List.indexOf.
         */
        public int indexOf( String item)
        {
            return mData.indexOf( item);
        }
        
        public int getRowHeight()
        {
            return mRowHeight;
        }
        
        @Override
        public int getCount() {
            return mData.size();
        }
        
        @Override
        public String getItem(int position) {
            return mData.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        public void setSelection( int nIndex)
        {
            // Selecting the current row again clears the selection. Any other index replaces it,
            // and notifyDataSetChanged makes the rows redraw their highlight.
            if( nIndex == mSelectionPosition) {
                mSelectionPosition = -1;
            } else {
                mSelectionPosition = nIndex;
            }
            
            notifyDataSetChanged();
        }
        
        public int getSelection()
        {
            return mSelectionPosition;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            // convertView is a recycled row built by this method, so it is a RelativeLayout whose
            // tag holds a ViewHolder.
            RelativeLayout listLayout = (RelativeLayout)convertView;            

            // view holder pattern
            if (listLayout == null) {
                
                listLayout = new RelativeLayout( mContext);
                // Every row gets the fixed height read from METRONOME_LOAD_PRESET_ROW_HEIGHT.
                listLayout.setLayoutParams( new AbsListView.LayoutParams( AbsListView.LayoutParams.MATCH_PARENT, mRowHeight));
                
                int nUniqueViewId = 1;
                TextView tv = new TextView( mContext);
                // Id 1 only needs to be unique within this row's layout.
                tv.setId( nUniqueViewId++);
                tv.setPaintFlags(tv.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
                tv.setTypeface(mFont);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
                tv.setTextColor(Color.WHITE);
                
                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                tv.setLayoutParams( lp);
                tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL );
                
                listLayout.addView( tv);

                ViewHolder viewHolder = new ViewHolder();
                
                viewHolder.tv = tv;
                listLayout.setTag(viewHolder);
            }

            // background color
            listLayout.setBackgroundColor( (position == mSelectionPosition) ? mColor : Color.TRANSPARENT);
            
            ViewHolder holder = (ViewHolder) listLayout.getTag();
            holder.tv.setText( getItem(position));

            return listLayout;
        }
    }


}
