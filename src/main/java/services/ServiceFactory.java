package services;

/**
 * Makes the object that stands for one service when that service is first asked for.
 */
public interface ServiceFactory {
    Object createService();
}
