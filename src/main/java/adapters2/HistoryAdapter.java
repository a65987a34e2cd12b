/*
 * Groups past parking tickets by day and renders them as a list. The constructor stores the raw
 * ticket list, captures the current time and calls buildItems. buildItems fills the inherited rows
 * list with a Calendar header row followed by the tickets of that day, and uses the inherited
 * dates list to avoid repeating a header. getView then picks one of the create*View methods by
 * each row's runtime type, and isEnabled lets only ticket rows be selected.
 */
package adapters2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import adapters.BaseAdapter2;

import app.support.TestEnvironment;
import app.support.TimeUtils;
import app.util.LinkTextKt;

import pl.melsavo.app.R;
import pl.melsavo.app.accessors.ActiveTicketsAccessor;
import pl.melsavo.app.fragments.parking.parkfield.ParkfieldTicket;
import pl.melsavo.app.fragments.parking.villa_pro.VillaProTicket;
import pl.melsavo.app.model.pojo.parking.ParkingTicket;

public class HistoryAdapter extends BaseAdapter2 {

    private final Context context;

    /**
     * Produces the per-day key kept in dates; two tickets share a header key when their yyyy-MM-dd
     * strings, formatted in the default time zone, are equal.
     */
    private final SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Raw list mixing VillaProTicket, ParkfieldTicket and ParkingTicket objects; any other element
     * type gets an empty date key and the current time.
     */
    private List tickets;

    public HistoryAdapter(Context context,List items) {
        this.context=context;
        tickets=items;
        // currentDate is read once here, so createParkingView judges expiry against construction
        // time rather than the moment a row is drawn.
        currentDate=new Date(TimeUtils.estimateTime());
        buildItems();
    }


    // Groups the tickets into rows: a date header followed by the tickets of that day
    protected void buildItems() {
        if(tickets!=null && tickets.size()>0) {
            // This year-1 start value acts as the previous header date before any ticket has been
            // seen; month index 1 is February, since Calendar months are 0-based.
            Calendar ancient_date=new GregorianCalendar(1,1,1);
            for(int i1=0;i1<tickets.size();++i1) {
                // Each ticket has its own try, so a ticket whose date cannot be read, for example
                // through a null nested object, is skipped and the loop goes on.
                try {
                    Object k_item=tickets.get(i1);
                    Calendar k_cal=Calendar.getInstance();
                    final String dateStr;
                    if(k_item instanceof VillaProTicket) {
                        long when_millis=LinkTextKt.parseDateMillis(((VillaProTicket)k_item).getDetails().ticketVPDto.getEntryTime(),"yyyy-MM-dd HH:mm:ss");
                        dateStr=dateFormat.format(new Date(when_millis));
                        k_cal.setTimeInMillis(when_millis);
                    }
                    else if(k_item instanceof ParkfieldTicket) {
                        dateStr=dateFormat.format(new Date(((ParkfieldTicket)k_item).getConfirm().getFrom()));
                        k_cal.setTimeInMillis(((ParkfieldTicket)k_item).getConfirm().getFrom());
                    }
                    else if(k_item instanceof ParkingTicket) {
                        dateStr=dateFormat.format(((ParkingTicket)k_item).getValidationDate().getTime());
                        // The ticket's own validation Calendar becomes the group's calendar, so it
                        // is both the header row and the reference for the inner scan.
                        k_cal=((ParkingTicket)k_item).getValidationDate();
                    }
                    else {
                        dateStr="";
                    }

                    // A header is added only when isNewDate accepts the date and its key is not
                    // yet in dates. For input A1, B1, A2 (letter = day), A1 yields header A, then
                    // A1, then every later ticket isSameDate matches with A, such as A2. B1 yields
                    // header B, then B1. When the outer loop reaches A2, key A is already in
                    // dates, so A2 is not listed a second time.
                    if(this.isNewDate(ancient_date,k_cal) && !dates.contains(dateStr)) {
                        dates.add(dateStr);
                        ancient_date=k_cal;
                        rows.add(k_cal);
                        rows.add(k_item);
                        for(int i2=i1+1;i2<tickets.size();++i2) {
                          try {
                            Object k_otherTkt=tickets.get(i2);
                            Calendar k_tktCal=Calendar.getInstance();
                            if(k_otherTkt instanceof VillaProTicket) {
                                long epochMillis=LinkTextKt.parseDateMillis(
                                        ((VillaProTicket)k_otherTkt).getDetails().ticketVPDto.getEntryTime(),"yyyy-MM-dd HH:mm:ss");
                                k_tktCal.setTimeInMillis(epochMillis);
                            }
                            else if(k_otherTkt instanceof ParkfieldTicket) {
                                k_tktCal.setTimeInMillis(((ParkfieldTicket) k_otherTkt).getConfirm().getFrom());
                            }
                            else if(k_otherTkt instanceof ParkingTicket) {
                                k_tktCal=((ParkingTicket) k_otherTkt).getValidationDate();
                            }
                            if(isSameDate(ancient_date,k_tktCal))
                                rows.add(k_otherTkt);
                          }
                          catch(Exception e) {
                            e.printStackTrace();
                          }
                        }
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected View createDateView(Object item,ViewGroup parent) {
        Calendar k_date=(Calendar)item;
        View k_view=LayoutInflater.from(context).inflate(R.layout.list_item_history_date,parent,false);
        TextView dateView=(TextView)k_view.findViewById(R.id.hd_date);
        // Shows the day of month without padding, the full month name and the four-digit year, all
        // in the device's default locale.
        dateView.setText(String.format(Locale.getDefault(),"%1$te %1$tB %1$tY",k_date));
        return k_view;
    }

    protected View createParkfieldView(Object item,ViewGroup parent) {
        ParkfieldTicket ticket= (ParkfieldTicket)item;
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_parking_provider,parent,false);
        TextView label = (TextView)view.findViewById(R.id.item_third_line);
        // The label joins the parking area base name and the tariff subarea name with a space.
        label.setText(ticket.getTicket().getParkingAreaListElement().getBasename()+" "+ticket.getTicket().getParkingTariffSubArea().getName());
        return view;
    }

    protected View createParkingView(Object item,ViewGroup parent) {
        ParkingTicket ticket= (ParkingTicket)item;
        View view= LayoutInflater.from(context).inflate(R.layout.list_item_parking_provider,parent,false);
        TextView label=(TextView)view.findViewById(R.id.item_third_line);
        label.setText(ticket.getName());
        Date expiration=new Date(ticket.getExpirationDate().getTimeInMillis());
        ActiveTicketsAccessor active=ActiveTicketsAccessor.getInstance(context);
        // The row is highlighted only when the ticket has not expired as of currentDate and its id
        // is the one ActiveTicketsAccessor reports as active.
        if(active!=null && expiration.after(currentDate) && active.getActiveParkingTicketId()==ticket.getId()) {
            ImageView icon = (ImageView)view.findViewById(R.id.item_icon);
            // The rotation is attached only when TestEnvironment.ifNotEspresso(true) returns true;
            // the bold label is applied either way.
            if(TestEnvironment.ifNotEspresso(true)) {
                Animation rotation = AnimationUtils.loadAnimation(context,R.anim.rotate_active_ticket_icon);
                icon.setAnimation(rotation);
            }

            // Style 1 is Typeface.BOLD; the label keeps its current typeface family.
            label.setTypeface(label.getTypeface(),1);
        }

        return view;
    }

    protected View createVillaView(Object item,ViewGroup parent) {
        VillaProTicket ticket= (VillaProTicket)item;
        View view= LayoutInflater.from(context).inflate(R.layout.list_item_parking_provider,parent,false);
        TextView label = (TextView)view.findViewById(R.id.item_third_line);
        label.setText(ticket.getTicket().getParkingAreaListElement().getBasename()+" "+ticket.getTicket().getParkingTariffSubArea().getName());
        return view;
    }

    @Override
    public View getView(int position,View convertView,ViewGroup parent) {
        // convertView is never reused: each call inflates a fresh row through the matching create
        // method.
        if(rows.get(position) instanceof VillaProTicket) {
            return this.createVillaView(rows.get(position),parent);
        }

        if(rows.get(position) instanceof ParkfieldTicket) {
            return this.createParkfieldView(rows.get(position),parent);
        }

        if(rows.get(position) instanceof ParkingTicket) {
            return this.createParkingView(rows.get(position),parent);
        }

        if(rows.get(position) instanceof Calendar) {
            return this.createDateView(rows.get(position),parent);
        }

        return null;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only ticket rows are enabled, so Calendar header rows cannot be selected.
        Object item=this.getItem(position);
        boolean enabled=item instanceof ParkingTicket?true:false;
        if(!enabled) {
            enabled=item instanceof ParkfieldTicket?true:false;
        }

        if(!enabled) {
            enabled=item instanceof VillaProTicket?true:false;
        }

        return enabled;
    }
}
