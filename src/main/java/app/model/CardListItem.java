/*
 * Code, title, description and image URL of one list entry; AccountRepository.cardPrograms holds
 * them.
 */
package app.model;

public class CardListItem {
    public String     code;
    public String     title;
    public String     description;
    public String     imageUrl;
}
