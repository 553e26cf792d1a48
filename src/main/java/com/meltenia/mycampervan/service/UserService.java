/*
 * Wraps UserRepository and DeviceRepository: calls go through makeAsync and either answer a
 * FirebaseCallbackResult with a UserRequestType code or return an Observable. A new user is linked
 * to this device when created, and getUserByDevice follows that link from the device record to its
 * user.
 */
package com.meltenia.mycampervan.service;

import com.meltenia.mycampervan.common.ErrorController;
import com.meltenia.mycampervan.injection.Get;
import com.meltenia.mycampervan.model.User;
import com.meltenia.mycampervan.repository.DeviceRepository;
import com.meltenia.mycampervan.repository.UserRepository;

import io.reactivex.Observable;

public class UserService extends BaseService {
    private UserRepository userRepository;
    private DeviceRepository deviceRepository;

    public UserService (){
        userRepository = Get.userRepository();
        deviceRepository = Get.deviceRepository();
    }
    public void addUser(User user, BaseService.FirebaseCallbackResult firebaseCallbackResult ){
        // The device record is written only after the user is stored, using the id the repository
        // returns. The outer subscription has no error handler, so a failed user write is not
        // reported.
        makeAsync(userRepository.addUser(user)).subscribe(userResult ->{
            // Not wrapped in makeAsync, so it is subscribed on the main thread where the outer
            // result arrives. If the device save returns an error device, the caller gets an error
            // User under REQUEST_ADD_USER rather than onError.
            deviceRepository.addDevice(userResult.getId()).subscribe(deviceResult -> {
                if (deviceResult.equalsErrorDevice()){
                    firebaseCallbackResult.onResult(UserRequestType.REQUEST_ADD_USER.getRequestType(), User.createErrorObject());
                }
                else{
                    firebaseCallbackResult.onResult(UserRequestType.REQUEST_ADD_USER.getRequestType(), userResult);
                }
            }, error -> firebaseCallbackResult.onError(ErrorController.ErrorType.GENERIC_ERROR) );


        });
    }

    public void getUserByDevice(BaseService.FirebaseCallbackResult firebaseCallbackResult){
        getUserByDevice().subscribe(user -> {
            firebaseCallbackResult.onResult(UserRequestType.REQUEST_GET_OTHER_USER.getRequestType(), user);
        }, e -> firebaseCallbackResult.onError(ErrorController.ErrorType.GENERIC_ERROR));
    }

    /**
     * Reads the device record on io and then looks up its userId; the user lookup is subscribed
     * after the switch to the main thread and is not wrapped in makeAsync.
     */
    public Observable<User> getUserByDevice(){
         return   makeAsync(deviceRepository.getDevice()).flatMap( device ->
                 userRepository.getUser(device.getUserId())
           );
    }

    public void getMyUser(String idUser, BaseService.FirebaseCallbackResult firebaseCallbackResult){
        makeAsync(userRepository.getUser(idUser)).subscribe(user -> {
            firebaseCallbackResult.onResult(UserRequestType.REQUEST_GET_MY_USER.getRequestType(), user);}, e ->  firebaseCallbackResult.onError(ErrorController.ErrorType.GENERIC_ERROR));
    }

    public void updateUser(User user){
        makeAsync(userRepository.updateUser(user)).subscribe();
    }

    public void getAllUsers(BaseService.FirebaseCallbackResult firebaseCallbackResult){

        makeAsync(userRepository.getAllUser()).subscribe(usersList ->{

            firebaseCallbackResult.onResult(UserRequestType.REQUEST_GET_ALL_USER.getRequestType(), usersList);
        }, e -> firebaseCallbackResult.onError(ErrorController.ErrorType.GENERIC_ERROR));
    }

    public void deleteUser(User user){
        makeAsync(userRepository.deleteUser(user)).subscribe();
    }

    /**
     * Codes 100 to 103; LoginHelper reacts only to REQUEST_ADD_USER.
     */
    public enum UserRequestType {
        REQUEST_ADD_USER(100),
        REQUEST_GET_OTHER_USER(101),
        REQUEST_GET_MY_USER(102),
        REQUEST_GET_ALL_USER(103);

        private int requestType;

        UserRequestType(int requestType){
           this.requestType = requestType;
        }

        public int getRequestType() {
            return requestType;
        }
    }
}
