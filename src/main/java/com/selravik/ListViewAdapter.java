/*
 * Turns a flat list of match predictions into a sectioned list. The constructor groups predictions
 * by slipName and sorts the slip names. getView maps each flat position back to a slip header, a
 * match row or a slip footer showing the product of the slip's odds. For non-premium users one
 * extra buy_full row follows the first slip's footer, and getCount and getView must agree on that
 * row; an empty list yields a single no_bets row.
 */
package com.selravik;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selravik.data.Item;
import com.selravik.data.MatchPrediction;
import com.selravik.data.PreferenceManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ListViewAdapter extends BaseAdapter {

    private Context myContext;
    List<MatchPrediction> matchPredictionsList = new ArrayList<>();
    /**
     * Maps each slip name to its predictions in input order; each list holds at least one entry
     * because a list is created only when a prediction with that key arrives.
     */
    HashMap<String, List<MatchPrediction>> grouped = new HashMap<>();
    List<MatchPrediction> first_match_row = new ArrayList<>();

    private PreferenceManager preferenceManager = PreferenceManager.getInstance();

    List<Item> clickedList;

    /**
     * TreeMap copy of grouped, so slips appear in natural String order of their names;
     * sortedKeysArray holds the same keys by index for getView.
     */
    Map<String, List<MatchPrediction>> sorted;
    Object[] sortedKeysArray;

    public ListViewAdapter(Context context, List<MatchPrediction> list) {
        this.myContext = context;
        this.matchPredictionsList = list;

        for(MatchPrediction matchp: matchPredictionsList){
            String key = matchp.slipName;
            if(grouped.get(key) == null)
                grouped.put(key, new ArrayList<>());
            grouped.get(key).add(matchp);
        }

        sorted = new TreeMap<>(grouped);
        sortedKeysArray = sorted.keySet().toArray();
    }


    @Override
    public int getCount() {
        int adcount = 0;
        int noData = 0;
        if(sortedKeysArray.length != 0) {
            if (!preferenceManager.isPremium())
                adcount = 1;
        }else{
            noData = 1;
        }
        // Each slip takes a header and a footer plus one row per match. Example: slips of 2 and 3
        // matches for a non-premium user give 2*2 + 5 + 1 = 10 rows; an empty list gives 0 + 0 + 0
        // + 1 = 1, the no_bets row.
        return grouped.size()*2 + matchPredictionsList.size() + adcount + noData;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself; rows are built from sorted in getView, not through getItem.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        // A new view is inflated for every position; the view passed in is not reused.
        LayoutInflater inflater = (LayoutInflater) this.myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(sortedKeysArray.length != 0) {
            String slipNameForFirst = (String) sortedKeysArray[0];
            first_match_row = sorted.get(slipNameForFirst);

            if (first_match_row.size() != 0) {
                if (!preferenceManager.isPremium()) {

                    // The first slip fills positions 0 to size+1 (header, matches, footer), so
                    // buy_full sits at size+2. Later positions shift down by one, so the walk
                    // below sees the layout without it. Example: a first slip of 2 matches puts
                    // buy_full at 4, and position 5 becomes 4.
                    if (position == 1 + first_match_row.size() + 1) {
                        view = inflater.inflate(R.layout.buy_full, null);
                        view.setTag("buy_full");
                        return view;
                    } else if (position > 1 + first_match_row.size() + 1) {
                        position = position - 1;
                    }
                }
            }

            int current_slip = 0;
            int current_match = 0;
            int k = 0;

            // k is the exclusive end of each slip's block of size+2 rows. The first block with
            // position < k holds the row, and current_match is the offset inside it: 0 for the
            // header, 1 to size for matches, size+1 for the footer. Example: slips of 2 and 3 at
            // position 4: the blocks end at k=4 and k=9, so current_match = 3+1-(9-4)+1 = 0, the
            // second slip's header.
            for (String key : sorted.keySet()) {
                List<MatchPrediction> match_row = sorted.get(key);
                k = k + 1;//the item is a slip header

                k = k + match_row.size();//the item is one of slip matches

                k = k + 1; //the item is the slip total odd

                if (position < k) {
                    current_match = match_row.size() + 1 - (k - position) + 1; //plus header
                    break;
                }
                current_slip++;
            }

            String slipNameForSection = (String) sortedKeysArray[current_slip];  //get slip name for slip header

            if (current_match == 0) {
                k = k + 1;
                view = inflater.inflate(R.layout.header, null);
                view.setTag("header");
                ((TextView) view.findViewById(R.id.textViewSlipName)).setText(slipNameForSection);
                return view;
            } else {
                List<MatchPrediction> match_row = sorted.get(slipNameForSection);  //get match list for that slip
                if (current_match == match_row.size() + 1) {

                    // The footer shows the product of the slip's odds to two decimals; odds 1.50
                    // and 2.00 give 3.00.
                    Double prod = 1.0;

                    for(MatchPrediction matchp : match_row){
                        prod = prod * matchp.odd;
                    }

                    view = inflater.inflate(R.layout.footer, null);
                    view.setTag("footer");
                    ((TextView) view.findViewById(R.id.textViewTotalOdd)).setText("Total Odd");
                    ((TextView) view.findViewById(R.id.textViewTotalOddValue)).setText(String.format("%.2f", prod));
                    return view;
                }else{
                    // current_match counts the first match as 1, so the list index is one less.
                    MatchPrediction match = match_row.get(current_match - 1);  //minus header

                    // Re-read from PreferenceManager each time a match row is bound.
                    clickedList = preferenceManager.getList();

                    view = inflater.inflate(R.layout.listview_item, null);
                    view.setTag("listview_each_item");

                    TextView homeTeam = ((TextView) view.findViewById(R.id.textViewTeam1));
                    homeTeam.setText(match.homeTeam);

                    TextView awayTeam = ((TextView) view.findViewById(R.id.textViewTeam2));
                    awayTeam.setText(match.awayTeam);

                    TextView tip = ((TextView) view.findViewById(R.id.textViewTip));
                    tip.setText(match.tip);

                    TextView odd = ((TextView) view.findViewById(R.id.textViewOdd));
                    odd.setText(String.format("%.2f", match.odd));

                    // Both formats use the default locale and time zone; the dd/MM/yyyy text is
                    // not shown, only compared with each saved Item's getDate.
                    SimpleDateFormat sdfDate = new SimpleDateFormat("HH:mm");
                    String strDate = sdfDate.format(match.date);
                    TextView time = ((TextView) view.findViewById(R.id.textViewTime));
                    time.setText(strDate);

                    DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                    String text = df.format(match.date);

                    TextView textSource = ((TextView) view.findViewById(R.id.textViewSource));
                    // The typeface is loaded from assets again for every match row.
                    Typeface custom_font = Typeface.createFromAsset(myContext.getApplicationContext().getAssets(), "fonts/AvenirCondensedHand.ttf");
                    textSource.setTypeface(custom_font);
                    textSource.setText(match.source);

                    // Unlocked rows lose the overlay and any click listener and get a result
                    // colour: 0 gray, 1 green, 2 red; other values keep the layout's own
                    // background.
                    if (preferenceManager.isPremium() || match.premium == 0) {
                        view.findViewById(R.id.overlay).setVisibility(View.GONE);
                        view.setOnClickListener(null);

                        if (match.result == 0) {
                            view.findViewById(R.id.result).setBackgroundColor(Color.GRAY);
                        } else if (match.result == 1) {
                            view.findViewById(R.id.result).setBackgroundColor(Color.GREEN);
                        } else if (match.result == 2) {
                            view.findViewById(R.id.result).setBackgroundColor(Color.RED);
                        }
                    }

                    if (clickedList != null) {
                        for (Item itemClicked : clickedList) {

                            // A saved Item unlocks the row, as above, when its slip name and date
                            // string both equal this match's slipName and formatted date.
                            if ((match.slipName.equals(itemClicked.getSlipName())) && (text.equals(itemClicked.getDate()))) {

                                view.findViewById(R.id.overlay).setVisibility(View.GONE);
                                view.setOnClickListener(null);

                                if (match.result == 0) {
                                    view.findViewById(R.id.result).setBackgroundColor(Color.GRAY);
                                } else if (match.result == 1) {
                                    view.findViewById(R.id.result).setBackgroundColor(Color.GREEN);
                                } else if (match.result == 2) {
                                    view.findViewById(R.id.result).setBackgroundColor(Color.RED);
                                }
                            }
                        }
                    }
                }
            }
        }
        else{
            view = inflater.inflate(R.layout.no_bets, null);
            ((ImageView)view.findViewById(R.id.no_data)).setImageResource(R.drawable.no_data);
            return view;
        }
        return view;
    }
}
