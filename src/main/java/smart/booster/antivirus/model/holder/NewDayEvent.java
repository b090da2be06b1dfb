package smart.booster.antivirus.model.holder;

/**
 * Posted by DateManager when the day of the year changes; it carries no data. As an EmptyHolder it
 * also starts NotificationScheduler's daily jobs for the new day.
 */
public class NewDayEvent extends EmptyHolder {
}
