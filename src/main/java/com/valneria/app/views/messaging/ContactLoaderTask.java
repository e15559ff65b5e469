/*
 * Adds a contact returned by a lookup task to a ConversationFragment's contact list and refreshes
 * the fragment's adapter with that list.
 */
package com.valneria.app.views.messaging;

import com.valneria.app.model2.ItemList;

/**
 * Task for loading contacts for a message asynchronously
 */
        class ContactLoaderTask extends ContactLookupTask {
            final ConversationFragment conversationFragment;

            ContactLoaderTask(ConversationFragment fragment){
                super();
                conversationFragment = fragment;
            }

            protected void addLoadedContact(ItemList contact){
                // Null results and contacts already in the list, as judged by equals, are skipped.
                // The adapter is therefore only updated when the list actually grows.
                if (contact != null && !conversationFragment.contacts.contains(contact)) {
                    conversationFragment.contacts.add(contact);
                    conversationFragment.adapter.setContacts(conversationFragment.contacts);
                }
            }

            @Override
            protected void onPostExecute(Object object) {
                addLoadedContact((ItemList) object);
            }
        }
