/*
 * Holds one booking-history record as nine strings, set once by the constructor and read through
 * getters by the booking history adapter.
 */
package in.co.norvivia.sims.ambulancev.RowItem;

public class RowBookingHistory {

    public String booking_id;
    public String people_count;
    public String booking_status;
    public String self_others;
    public String lat;
    public String lng;
    public String emergency_address;
    public String create_date;
    public String emergency_reason;

    /**
     * Arguments are stored in the order given with no checks, so swapping two strings at the call
     * site silently swaps the fields. Nulls are kept, and a null booking_status later fails the
     * adapter's status comparisons.
     */
    public RowBookingHistory(String booking_id, String people_count, String booking_status, String self_others,String lat,String lng,String emergency_address, String create_date, String emergency_reason)
    {
        this.booking_id = booking_id;
        this.people_count = people_count;
        this.booking_status = booking_status;
        this.self_others = self_others;
        this.lat = lat;
        this.lng = lng;
        this.emergency_address = emergency_address;
        this.create_date = create_date;
        this.emergency_reason = emergency_reason;
    }

    public String getBooking_id() {
        return booking_id;
    }

    public String getPeople_count() {
        return people_count;
    }

    /**
     * The adapter compares this value exactly with Waiting, Finished, Canceled, Cancelled and
     * Deleted.
     */
    public String getBooking_status() {
        return booking_status;
    }

    public String getSelf_others() {
        return self_others;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getEmergency_address() {
        return emergency_address;
    }

    public String getCreate_date() {
        return create_date;
    }

    public String getEmergency_reason() {
        return emergency_reason;
    }
}
