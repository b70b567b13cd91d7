/*
 * Observer registration and broadcast of updates and error messages.
 */
package com.ixvinor.okuma;

public interface Subject {
    void notifyObservers();

    void registerObserver(Observer observer);

    void removeObserver(Observer observer);

    void sendErrorObservers(String message);
}
