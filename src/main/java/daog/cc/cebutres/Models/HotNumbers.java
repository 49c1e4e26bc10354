/*
 * Pairs a list of hot numbers with the latest result text and tests whether a number appears in
 * that result.
 */
package daog.cc.cebutres.Models;

import java.util.List;

public class HotNumbers {
    private String latestResult;
    private List<HotNumber> numbers;

    public HotNumbers(List<HotNumber> numbers, String latestResult) {
        this.numbers = numbers;
        this.latestResult = latestResult;
    }

    public List<HotNumber> getNumbers() {
        return numbers;
    }

    public void setNumbers(List<HotNumber> numbers) {
        this.numbers = numbers;
    }

    public String getLatestResult() {
        return latestResult;
    }

    public void setLatestResult(String latestResult) {
        this.latestResult = latestResult;
    }


    /**
     * Splits latestResult on "-" and matches by substring, not equality. For "12-34-5", "3"
     * matches through "34". latestResult must be non-null.
     */
    public boolean contains(String number){
        String splittedNumber[] = this.latestResult.split("-");
        if(splittedNumber == null){
            if(latestResult.contains(number)){
                return true;
            }
            return false;
        }
        for(String n: splittedNumber){
            if(n.contains(number)){
                return true;
            }
        }
        return false;
    }
}
