/*
 * Plain data holder for one stored code with its numeric id and its date text. The constructors
 * fill only the fields they take, so id stays 0 and date stays null when left out, and the getters
 * and setters read and write the fields directly.
 */
package calsatra.crimecity;

public class Code {
	// fields
    int _id;
    String _code;
    String _date;
     
    // Empty constructor
    public Code(){
         
    }
    public Code(int id, String code, String date){
        this._id = id;
        this._code = code;
        this._date = date;
    }
    public Code(String code, String date){
        this._code = code;
        this._date = date;
    }
    public Code(String code){
        this._code = code;
    } 
    // getting ID
    public int getID(){
        return this._id;
    }
     
    // setting id
    public void setID(int id){
        this._id = id;
    }
     
    // getting code
    public String getCode(){
        return this._code;
    }
     
    // setting code
    public void setCode(String code){
        this._code = code;
    }
     
    // getting date
    public String getDate(){
        return this._date;
    }
     
    // setting date
    public void setDate(String date){
        this._date = date;
    }
}
