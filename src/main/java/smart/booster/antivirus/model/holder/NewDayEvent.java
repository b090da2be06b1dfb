package smart.booster.antivirus.model.holder;

/**
 * Posted by DateManager when the day of the year changes; it carries no data.
 */
public class NewDayEvent {
}
