/*
 * Shows past ambulance bookings in a RecyclerView, one card per RowBookingHistory, and colours the
 * layout_separate background by booking status. onCreateViewHolder inflates a card, MyViewHolder
 * looks up its views once, and onBindViewHolder fills them for each position. Tapping a booking
 * that is still open stores its id in the local live table through the SQLite helper and opens
 * SplashActivity. Tapping a finished, cancelled or deleted booking only shows a toast.
 */
package in.co.norvivia.sims.ambulancev.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.co.norvivia.sims.ambulancev.Activity.SplashActivity;
import in.co.norvivia.sims.ambulancev.R;
import in.co.norvivia.sims.ambulancev.RowItem.RowBookingHistory;
import in.co.norvivia.sims.ambulancev.VELODB.VELOSoftwareSolutionsDBAccess;

import java.util.List;

public class AdapterBookingHistory extends RecyclerView.Adapter<AdapterBookingHistory.MyViewHolder> {

    private Context mContext;
    /**
     * Held by reference, not copied, so changes the caller makes to this list appear only after
     * the adapter is notified; getItemCount reads its size directly.
     */
    private List<RowBookingHistory> bookinglist;

    /**
     * Caches the views of one card so that binding a recycled row does not search the view tree
     * again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView bookingid, bookingtype, persons,status,emergency_reason,accidentplace,bookedon;
        public LinearLayout layout_separate;
        public MyViewHolder(View view) {
            super(view);
            try {
                bookingid = (TextView) view.findViewById(R.id.bookingid);
                bookingtype = (TextView) view.findViewById(R.id.bookingtype);
                persons = (TextView) view.findViewById(R.id.persons);
                status = (TextView) view.findViewById(R.id.status);
                emergency_reason = (TextView) view.findViewById(R.id.emergency_reason);
                accidentplace = (TextView) view.findViewById(R.id.accidentplace);
                bookedon = (TextView) view.findViewById(R.id.bookedon);
                layout_separate = (LinearLayout)view.findViewById(R.id.layout_separate);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Toast.makeText(mContext,"Error " + e.toString(),Toast.LENGTH_LONG).show();
            }
        }
    }

    public AdapterBookingHistory(Context mContext, List<RowBookingHistory> bookinglist) {
        this.mContext = mContext;
        this.bookinglist = bookinglist;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.boking_adapter, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        try{
            final RowBookingHistory bookinghistry = bookinglist.get(position);

            final String bookingid = bookinghistry.getBooking_id();
            holder.bookingid.setText(bookinghistry.getBooking_id());
            holder.bookingtype.setText("Accident Type : " + bookinghistry.getSelf_others());
            holder.persons.setText("No of Persons : " + bookinghistry.getPeople_count());
            holder.status.setText("Status : " + bookinghistry.getBooking_status());
            holder.emergency_reason.setText("Emergency Reason : " + bookinghistry.getEmergency_reason());
            holder.accidentplace.setText(bookinghistry.getEmergency_address());
            holder.bookedon.setText("Booked On : " + bookinghistry.getCreate_date());

            // Statuses are compared with case-sensitive equals, so "Waiting" gives yellow but
            // "waiting" falls through to detail_color, and both spellings "Canceled" and
            // "Cancelled" give black. A null status throws here and is reported by the catch
            // below.
            final String status = bookinghistry.getBooking_status();
            if(status.equals("Waiting"))
                holder.layout_separate.setBackgroundColor(mContext.getResources().getColor(R.color.yellow));
            else if(status.equals("Finished"))
                holder.layout_separate.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
            else if(status.equals("Canceled") || status.equals("Cancelled") || status.equals("Deleted"))
                holder.layout_separate.setBackgroundColor(mContext.getResources().getColor(R.color.black));
            else
                holder.layout_separate.setBackgroundColor(mContext.getResources().getColor(R.color.detail_color));

            // The listener captures this binding's final status and bookingid, and rebinding a
            // recycled holder replaces it, so a tap acts on the row currently shown.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same closed set as the black and colorPrimary branches above; a tap on
                    // "Finished" shows "Sorry, trip has been Finished".
                    if(status.equals("Finished") || status.equals("Canceled") || status.equals("Cancelled")
                            || status.equals("Deleted"))
                        Toast.makeText(mContext,"Sorry, trip has been " + status,Toast.LENGTH_SHORT).show();
                    else{
                        // Insertbookingid clears the live table first, so the tapped booking
                        // becomes the only one stored.
                        VELOSoftwareSolutionsDBAccess ova = new VELOSoftwareSolutionsDBAccess(mContext);
                        ova.Insertbookingid(bookingid);
                        ova.closeDB();
                        Intent intent = new Intent(mContext, SplashActivity.class);
                        // Needed because mContext may not be an Activity, and starting an activity
                        // from another kind of context requires a new task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                }
            });
        }
        catch (Exception e) {
            // A failure while binding is printed and shown as a long toast, and the row stays
            // partly filled.
            e.printStackTrace();
            Toast.makeText(mContext,"Error " + e.toString(),Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public int getItemCount() {
        return bookinglist.size();
    }
}
